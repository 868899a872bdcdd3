// Host part (what a device does around the app) for the app-start command and the tests: binds the
// app's own services as Android would, turns the main looper while the app's background requests
// run, and starts the app from the manifest's launcher activity.
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public class Host {

    /** Under Robolectric bindService() does not create the app's own services: build them here. */
    public static void bindServices(Application app, Class<? extends Service>... services) {
        for (Class<? extends Service> service : services) {
            Intent intent = new Intent(app, service);
            Service s = Robolectric.buildService(service, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), s.onBind(intent));
        }
    }

    /** Runs the main looper, 100 ms of clock a step, until the condition holds (at most ~30 s of real time). */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Builds (create, start, resume, visible) the activity the app started last, which must be of the given class. */
    public static <T extends Activity> T follow(Application app, Class<T> expected) {
        waitFor(expected.getSimpleName() + " to be started", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Starts the manifest's launcher activity and follows the app to the activity it opens next. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Application app, Class<T> next) throws ClassNotFoundException {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> first = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Robolectric.buildActivity(first, launcher).setup();
        return follow(app, next);
    }
}
