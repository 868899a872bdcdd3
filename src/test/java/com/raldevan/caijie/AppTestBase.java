package com.raldevan.caijie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.raldevan.caijie.activity.login.LoginActivity;
import com.raldevan.caijie.activity.main.MainActivity;
import com.raldevan.caijie.activity.main.StartActivity;
import com.raldevan.caijie.database.base.CJDatabaseHelper;
import com.raldevan.caijie.datareport.DataReportManager;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestManager;
import com.raldevan.caijie.service.CacheDetailService;
import com.raldevan.caijie.service.VideoDownloadService;
import com.raldevan.caijie.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apphost.Host;
import stubserver.AppRunner;

/**
 * Base of the tests: the app as Android runs it (Robolectric), against the stub server that
 * AppRunner starts in-process. Seed users: 13800000001..3, password abc123.
 */
@RunWith(AppRunner.class)
public abstract class AppTestBase {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "abc123";

    protected CJApplication app;
    /** The handler the app installed for uncaught exceptions (the test JVM gets its own back). */
    protected Thread.UncaughtExceptionHandler appCrashHandler;
    private static final Thread.UncaughtExceptionHandler JVM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUpApp() {
        app = (CJApplication) RuntimeEnvironment.getApplication();
        appCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(JVM_HANDLER);
        Host.bindServices(app, CacheDetailService.class, VideoDownloadService.class);
    }

    /** The app's singletons outlive a test under Robolectric: the next test's app makes new ones. */
    @After
    public void resetSingletons() throws Exception {
        // a reply still on its way would reach the next test's app
        for (RequestBase request : requests()) {
            request.cancel();
        }
        CJDatabaseHelper db = (CJDatabaseHelper) reset(CJDatabaseHelper.class, "gInstance");
        if (db != null) {
            db.close();
        }
        reset(RequestManager.class, "gRequestManager");
        reset(DataReportManager.class, "gInstance");
        reset(WXEntryActivity.class, "mShareListener");
        reset(WXEntryActivity.class, "mUrlListener");
    }

    private static Object reset(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        Object old = f.get(null);
        f.set(null, null);
        return old;
    }

    protected static void waitFor(String what, BooleanSupplier condition) {
        Host.waitFor(what, condition);
    }

    /** True when every request sent so far has been answered and handled. */
    protected static boolean repliesHandled() {
        return requests().isEmpty();
    }

    /** The requests RequestManager holds: queued and on their way. */
    @SuppressWarnings("unchecked")
    private static List<RequestBase> requests() {
        List<RequestBase> all = new ArrayList<RequestBase>();
        RequestManager m = RequestManager.getInstance();
        try {
            synchronized (m) {
                for (String name : new String[] {"mRequests", "mWorkRequests"}) {
                    Field f = RequestManager.class.getDeclaredField(name);
                    f.setAccessible(true);
                    all.addAll((List<RequestBase>) f.get(m));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return all;
    }

    /** Builds the activity the app started last, which must be of the given class. */
    protected <T extends Activity> T follow(Class<T> expected) {
        return Host.follow(app, expected);
    }

    /** Starts the app from its launcher; the controller drives MainActivity's lifecycle. */
    protected ActivityController<MainActivity> launchMain() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(StartActivity.class, launcher).setup();
        waitFor("MainActivity to be started", () -> shadowOf(app).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the action and returns the text of the toast it leads to. */
    protected String toastOf(Runnable action) {
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitFor("a toast", () -> ShadowToast.shownToastCount() > shown);
        return lastToast();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Logs in through the login screen (phone and password) and returns the user id. */
    protected String login(String phone, String password) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.et_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the login screen to close", login::isFinishing);
        controller.pause().stop().destroy();
        return CJApplication.getLoginUserId();
    }

    protected String login() {
        return login(PHONE, PASSWORD);
    }

    protected void clearStartedActivities() {
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }
}
