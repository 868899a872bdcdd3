/*
 * Replaces the default uncaught-exception handler with one that shows a toast, builds a text crash
 * report, hands it to saveCrashInfoToFile for a subclass to store, and then kills the process
 * after a pause. init must be called before any crash: it keeps the application context, saves the
 * previous default handler and reads package and device details once. The report combines those
 * details with the thread, the cause chain and the fields declared on Build.
 */
package com.raldevan.caijie.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.raldevan.caijie.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * UncaughtException处理类
 *
 */
public abstract class CrashHandlerBase implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashHandlerBase";

    /**
     * The handler installed before init; it is used only when this class declines to handle an
     * exception.
     */
    protected Thread.UncaughtExceptionHandler mDefaultHandler;
    protected Context mContext;
    protected String mCrashStackMessage;

    public String mVersionName;
    public String mVersionCode;
    public String mPackageName;
    public String mPhoneVersion;
    public String mOsVersion;

    /**
     * 受保护的构造器，实现单例
     */
    protected CrashHandlerBase() {
    }

    protected void init(Context context) {
        // Keeping the application context means this long-lived handler does not hold a reference
        // to a shorter-lived component.
        mContext = context.getApplicationContext();
        // The previous handler must be read before this instance replaces it; otherwise the
        // fallback would point back at this handler.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        initDeviceInfo();

    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        boolean result = handleException(thread, ex);
        if (result || mDefaultHandler == null) {
            // 已处理或没有默认处理器时，延时后结束进程
            try {
                // The 3000 ms pause gives the toast thread time to show its message before the
                // process is killed.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.e(TAG, "error : ", e);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        } else {
            //如果自己没有处理，则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 自定义错误处理,将崩溃信息呈现给用户
     * 
     * @param thread
     *            当前线程
     * @param ex
     *            异常
     * @return 为true表示只处理了异常
     */
    protected boolean handleException(Thread thread, Throwable ex) {
        // A null exception counts as unhandled, so uncaughtException passes it to the previous
        // handler when one exists.
        if (ex == null) {
            return false; // 未处理异常
        }

        new Thread() {
            @Override
            public void run() {
                // A Toast needs a Looper on the thread that shows it, so this worker prepares one
                // and keeps looping until the process ends.
                Looper.prepare();
                Toast.makeText(mContext, R.string.message_app_crash, Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        generateCrashInfo(thread, ex);
        saveCrashInfoToFile();
        return true;// 已处理异常
    }

    protected void initDeviceInfo() {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo info = pm.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (info != null) {
                // A missing version name is stored as the text null. If the package lookup fails,
                // all five fields stay null and are written to the report as null.
                mVersionName = info.versionName == null ? "null"
                        : info.versionName;
                mVersionCode = info.versionCode + "";
                mPackageName = info.packageName;
                mPhoneVersion = Build.MODEL;
                mOsVersion = Build.VERSION.RELEASE;
            }
        } catch (Exception e) {
            Log.e(TAG, "an error occured when collect package info", e);
        }
    }

    protected void generateCrashInfo(Thread thread, Throwable ex) {
        try {
            Writer info = new StringWriter();
            PrintWriter printWriter = new PrintWriter(info);
            printWriter.append("ApplicationInfo : \n");
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String time = sdf.format(date);
            printWriter.append("CrashTime=").append(time).append("\n");

            printWriter.append("PackageName=").append(mPackageName)
                    .append("\n");
            printWriter.append("VersionName=").append(mVersionName)
                    .append("\n");
            printWriter.append("VersionCode=").append(mVersionCode)
                    .append("\n");

            printWriter.append("PhoneVersion=").append(mPhoneVersion)
                    .append("\n");
            printWriter.append("OsVersion=").append(mOsVersion).append("\n");
            printWriter
                    .append("====================================\nCrash at thread : ");
            printWriter.append(
                    thread != null ? thread.toString() : "unknown thread.")
                    .append("\n");

            ex.printStackTrace(printWriter);
            Throwable cause = ex.getCause();
            // Walks the whole cause chain, so each nested cause's trace is also written on its own
            // after the outer trace.
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }

            printWriter
                    .append("====================================\nBuildInfo:\n");
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                printWriter.append(field.getName()).append(" : ")
                        .append(String.valueOf(field.get(null))).append("\n");
            }

            printWriter.close();
            // The report is replaced only when every step succeeds; any exception is swallowed and
            // leaves the previous report in place.
            mCrashStackMessage = info.toString();
        } catch (Exception e) {
        }
    }

    /**
     * An empty hook, called after the report is built; subclasses override it to store
     * mCrashStackMessage.
     */
    protected void saveCrashInfoToFile() {
    }
}
