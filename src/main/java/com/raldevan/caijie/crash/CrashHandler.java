/*
 * Writes the crash report built by the base class to a timestamped .log file in a crash folder
 * under the external cache directory, and lists the saved logs. getInstance lazily creates one
 * shared handler. init must run first, because it both installs the handler and sets the folder
 * path that saving and listing read. On a crash the base class fills mCrashStackMessage and then
 * calls saveCrashInfoToFile, which writes the file only when external storage is mounted.
 */
package com.raldevan.caijie.crash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.raldevan.caijie.CJApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * UncaughtException处理类
 *
 * 抛出后保存到文件
 */
public class CrashHandler extends CrashHandlerBase {

    private static CrashHandler INSTANCE = null;

    private String mSaveFilePath;
    private long mTime;
    private String mLocalStorePath;
    @SuppressLint("SimpleDateFormat")
    private DateFormat formatter = new SimpleDateFormat(
            "yyyy-MM-dd-HH-mm-ss");

    /**
     * 受保护的构造器，实现单例
     */
    protected CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CrashHandler();
        }
        return INSTANCE;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mLocalStorePath = CJApplication.getInst().getExternalCacheDir().getPath() + "/crash";

    }

    @Override
    protected void saveCrashInfoToFile() {
        super.saveCrashInfoToFile();
        try {
            mTime = System.currentTimeMillis();
            Date date = new Date(mTime);
            String time = formatter.format(date);
            // The name pairs the readable time with the raw milliseconds, as in crash_<formatted
            // time>_<millis>.log, so two crashes within the same second still get different names.
            String fileName = "crash_" + time + "_" + mTime + ".log";
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                mSaveFilePath = mLocalStorePath + "/" + fileName;
                File file = new File(mSaveFilePath);
                File save_dir = file.getParentFile();
                // Creates the crash folder on first use; mkdirs also creates any missing parent
                // folders.
                if (!save_dir.exists()) {
                    save_dir.mkdirs();
                }
                Log.i(this.getClass().getName(), mSaveFilePath);
                FileOutputStream fos = new FileOutputStream(mSaveFilePath);
                fos.write(mCrashStackMessage.getBytes());
                fos.close();
            }
        } catch (Exception e) {
            // A failure while writing is logged and swallowed, so the base handler still goes on
            // to end the process.
            Log.e(TAG, "an error occured while writing file...", e);
        }
    }

    public List<File> traversalFile(){
        List<File> filesList = null;
        File file = new File(mLocalStorePath);

        // Returns null, not an empty list, when the folder does not exist or is not a directory,
        // so callers must check for null.
        if (!file.isDirectory()) {
            return filesList;
        }else {
            try {
                filesList = new ArrayList<>();
                File[] files = file.listFiles();
                for (File f : files) {
                    // Keeps only entries ending in .log and skips any other files in the folder.
                    if (f.getName().endsWith(".log")) {
                        filesList.add(f);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return filesList;
        }
    }
}
