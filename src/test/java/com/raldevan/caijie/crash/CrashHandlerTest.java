package com.raldevan.caijie.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.raldevan.caijie.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The handler CJApplication installs writes a crash log (uncaughtException itself ends the
 * process, so the test calls the part before that). Under Robolectric android.os.Build carries an
 * added instance field, on which the log's Build dump fails, so the log stays empty here; on a
 * device Build has only static fields.
 */
public class CrashHandlerTest extends AppTestBase {

    /** Follows the handlers the app installed: the analytics SDK installs its own after ours and passes crashes on. */
    private static CrashHandler crashHandlerIn(Thread.UncaughtExceptionHandler handler) throws Exception {
        while (handler != null && !(handler instanceof CrashHandler)) {
            Thread.UncaughtExceptionHandler next = null;
            for (Field f : handler.getClass().getDeclaredFields()) {
                if (f.getType() == Thread.UncaughtExceptionHandler.class) {
                    f.setAccessible(true);
                    next = (Thread.UncaughtExceptionHandler) f.get(handler);
                }
            }
            handler = next;
        }
        return (CrashHandler) handler;
    }

    @Test
    public void aCrashWritesItsLogUnderTheExternalCache() throws Exception {
        CrashHandler handler = crashHandlerIn(appCrashHandler);
        assertNotNull("CJApplication installs CrashHandler", handler);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
        assertTrue(handler.handleException(Thread.currentThread(), new IllegalStateException("boom")));

        File[] logs = new File(app.getExternalCacheDir(), "crash").listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName(), logs[0].getName().matches("crash_\\d{4}(-\\d{2}){5}_\\d+\\.log"));
        assertEquals(Arrays.asList(logs), handler.traversalFile());
    }
}
