/*
 * Acts as the process-wide Application. onCreate sets up crash handling, JPush, Umeng analytics,
 * account registration and the cache manager, starts a background sweep of stale image cache
 * files, picks a device identifier and fills the emoticon map. A static handle set in onCreate
 * lets other code reach the instance, and static getters read login details and night mode from
 * preferences. Two bound services share one ServiceConnection: the getters start binding and
 * return null until onServiceConnected stores the AIDL proxy and notifies the registered listener.
 * A disconnect clears the proxy, so the next request binds again.
 */
package com.raldevan.caijie;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.raldevan.caijie.aidl.CacheDetailServiceBinder;
import com.raldevan.caijie.aidl.VideoDownloadServiceBinder;
import com.raldevan.caijie.crash.CrashHandler;
import com.raldevan.caijie.datareport.DataReportManager;
import com.raldevan.caijie.service.CacheDetailService;
import com.raldevan.caijie.service.VideoDownloadService;
import com.raldevan.caijie.utils.AccountManageHelper;
import com.raldevan.caijie.utils.CacheManager;
import com.raldevan.caijie.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CJApplication extends Application {
    public static final int NUM_PAGE = 6;
    public static int NUM = 20;
    /**
     * Set in onCreate; null before the platform creates the Application.
     */
    private static CJApplication gThis;
    /**
     * Static so getImei can serve it without an instance; filled once in onCreate.
     */
    private static String mImei;
    /**
     * AIDL proxy for the cache-detail service; null until onServiceConnected stores it, and null
     * again after a disconnect.
     */
    private CacheDetailServiceBinder mCacheServiceBinder;
    /**
     * Same lifecycle as the cache proxy, but for the video download service.
     */
    private VideoDownloadServiceBinder mVDServiceBinder;
    /**
     * Receives onBinder when the cache-detail proxy arrives; replaced on every
     * bindCacheDetialService call, including by null.
     */
    private OnCacheServiceBinderListener mCacheSerViceBindListener;
    private OnVDServiceBinderListener mVDSerViceBindListener;
    /**
     * Insertion-ordered, so iteration follows the order in which initFaceMap adds entries, from
     * f_static_000 upward.
     */
    private Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();

    /** Deletes cached images older than five days from the external and internal cache dirs. */
    class ClearOldCacheFileTask extends AsyncTask<Object, Object, Boolean> {
        /**
         * Runs off the main thread and sweeps two directories in turn, the external cache first
         * and then the internal one. getExternalCacheDir returns null when external storage is
         * unavailable, so that half is then skipped. Always returns true, and the result of delete
         * is not checked.
         */
        @Override
        protected Boolean doInBackground(Object... params) {
            File cachePath = getExternalCacheDir();
            File imageCachePath;
            File[] files;
            String cacheImagePath;
            if (cachePath != null) {
                // Images live in an imagecache subfolder; listFiles returns null if that folder
                // does not exist, which the null check below covers.
                cacheImagePath = cachePath.getAbsolutePath() + "/imagecache/";
                imageCachePath = new File(cacheImagePath);
                files = imageCachePath.listFiles();
                if (files != null) {
                    for (File f : files) {
                        // Only regular files are aged out; subdirectories are left alone.
                        if (f.isFile() && f.exists()) {
                            // One day in milliseconds is 86,400,000, which fits in an int before
                            // it is widened to long.
                            long t = 1000 * 60 * 60 * 24;
                            // Whole days since the last modification, truncated: a file touched
                            // 5.9 days ago gives 5 and is kept, while one touched 6.0 days ago
                            // gives 6 and is deleted.
                            long day = (System.currentTimeMillis() - f.lastModified()) / t;
                            if (day > 5) {
                                f.delete();
                            }
                        }
                    }
                }
            }
            // The same sweep, repeated for the app's internal cache directory.
            cachePath = getCacheDir();
            if (cachePath != null) {
                cacheImagePath = cachePath.getAbsolutePath() + "/imagecache/";
                imageCachePath = new File(cacheImagePath);
                files = imageCachePath.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.isFile() && f.exists()) {
                            long t = 1000 * 60 * 60 * 24;
                            long day = (System.currentTimeMillis() - f.lastModified()) / t;
                            if (day > 5) {
                                f.delete();
                            }
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * Returns the instance stored in onCreate, so calls made before onCreate get null.
     */
    public static CJApplication getInst() {
        return gThis;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored first so that getInst() returns this instance for the rest of startup.
        gThis = this;

        CrashHandler.getInstance().init(this);

        initJPush();

        // Umeng analytics debug output follows the build flag, which is false here.
        MobclickAgent.setDebugMode(BuildConfig.DEBUG);

        AccountManageHelper.getInstance().registAccounts(this);

        CacheManager.createCacheManager(getApplicationContext());

        // Cleanup runs asynchronously, so onCreate does not wait on disk I/O.
        new ClearOldCacheFileTask().execute();

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The telephony device id is the first choice; it can come back null or empty, for example
        // on devices without telephony.
        mImei = tm.getDeviceId();

        if (mImei == null || mImei.isEmpty()) {
            // Falls back to the Wi-Fi MAC address. Any exception, such as a null connection info
            // or address, is swallowed and leaves the identifier unset.
            try {
                WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                mImei = info.getMacAddress().toString();
            } catch (Exception e) {
            }
        }

        // As a last resort a fixed constant is used, so getImei returns a non-empty value once
        // onCreate has run.
        if (mImei == null || mImei.isEmpty()) {
            mImei = "00000000";
        }

        DataReportManager.instance();

        // Runs last; until it completes, getFaceMap returns null.
        initFaceMap();
    }

    /**
     * Configures JPush from stored preferences on every start: tag, alias, on/off state and quiet
     * hours.
     */
    private void initJPush() {
        JPushInterface.setDebugMode(BuildConfig.DEBUG);
        JPushInterface.init(this);
        Set<String> set = new HashSet<String>();
        set.add("sound_on");
        // With a null callback the outcome of setting the tag is not reported back.
        JPushInterface.setTags(getApplicationContext(), set, null);

        // The alias ties pushes to the logged-in user. It is skipped when no user id is stored,
        // since that preference defaults to an empty string.
        if (!getLoginUserId().isEmpty()) {
            JPushInterface.setAlias(this, getLoginUserId(), null);
        }

        // Push stays on unless the user turned it off; the preference defaults to true.
        boolean push = Utils.getBooleanPreference("open_news_push", true);
        if (push) {
            JPushInterface.resumePush(this);
        } else {
            JPushInterface.stopPush(this);
        }

        // When set (default false), notifications are silenced each night from 22:30 to 8:30;
        // otherwise start and end are both 0:00.
        push = Utils.getBooleanPreference("cloce_push_voice", false);
        if (push) {
            JPushInterface.setSilenceTime(this, 22, 30, 8, 30);
        } else {
            JPushInterface.setSilenceTime(this, 0, 0, 0, 0);
        }
    }

    /**
     * Login fields come straight from preferences and default to an empty string, so an empty id
     * means no stored login.
     */
    public static String getLoginUserId() {
        return Utils.getStringPreference("login_userid", "");
    }

    public static String getLoginUserName() {
        return Utils.getStringPreference("login_username", "");
    }

    public static String getLoginNickName() {
        return Utils.getStringPreference("login_nickname", "");
    }

    public static String getLoginUserCover() {
        return Utils.getStringPreference("login_user_cover", "");
    }

    public static String getToken() {
        return Utils.getStringPreference("login_token", "");
    }

    /**
     * Defaults to day mode when the preference is missing.
     */
    public static boolean isNightMode() {
        return Utils.getBooleanPreference("is_night_mode", false);
    }

    /**
     * Null before onCreate; afterwards it holds the telephony id, the Wi-Fi MAC or the fixed
     * fallback chosen there.
     */
    public static String getImei() {
        return mImei;
    }

    /**
     * Reports the manufacturer from android.os.Build, not the model.
     */
    public static String getDeviceType() {
        return android.os.Build.MANUFACTURER;
    }

    /**
     * Binding is asynchronous, so when isCreat starts it this call still returns null; the proxy
     * is only available on a later call, after onServiceConnected. Going through
     * bindCacheDetialService(null) also clears any listener set earlier.
     */
    public CacheDetailServiceBinder getCacheDetailServiceBinder(boolean isCreat) {
        if (mCacheServiceBinder == null && isCreat){
            bindCacheDetialService(null);
        }
        return mCacheServiceBinder;
    }

    /**
     * The listener is always stored but only fires when a connection is made; if the proxy already
     * exists, no bind happens and the listener is not called.
     */
    public void bindCacheDetialService(OnCacheServiceBinderListener listener) {
        mCacheSerViceBindListener = listener;
        if (mCacheServiceBinder == null) {
            Intent serviceIntent = new Intent(this, CacheDetailService.class);
            bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * When no proxy exists yet, stores the listener, starts binding and returns null, so callers
     * should wait for onBinder and then call again. Once the proxy exists, the listener argument
     * is ignored.
     */
    public VideoDownloadServiceBinder getVDServiceBinder(OnVDServiceBinderListener listener) {
        if (mVDServiceBinder == null) {
            mVDSerViceBindListener = listener;
            Intent serviceIntent = new Intent(this, VideoDownloadService.class);
            bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            return null;
        }

        return mVDServiceBinder;
    }

    /**
     * One connection object serves both services, so each callback tells them apart by the
     * component's class name.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (name.getClassName().toString()
                    .equals(CacheDetailService.class.getName().toString())) {
                // asInterface turns the raw IBinder into the AIDL interface: a proxy when the
                // service is in another process, or the object itself when it is local.
                mCacheServiceBinder = CacheDetailServiceBinder.Stub.asInterface(service);
                // The listener runs after the field is set, so it can fetch the proxy through the
                // getter.
                if (mCacheSerViceBindListener != null) {
                    mCacheSerViceBindListener.onBinder();
                }
            } else if (name.getClassName().toString()
                    .equals(VideoDownloadService.class.getName().toString())) {
                mVDServiceBinder = VideoDownloadServiceBinder.Stub.asInterface(service);
                if (mVDSerViceBindListener != null) {
                    mVDSerViceBindListener.onBinder();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (name.getClassName()
                    .equals(CacheDetailService.class.getName())) {
                // Clearing the field makes the next getter call bind again; listeners are not told
                // about the loss.
                mCacheServiceBinder = null;
            } else if (name.getClassName()
                    .equals(VideoDownloadService.class.getName())) {
                mVDServiceBinder = null;
            }
        }
    };

    /**
     * Called once the cache-detail proxy has been stored; the video download listener below works
     * the same way for its service.
     */
    public interface OnCacheServiceBinderListener {
        public void onBinder();
    }

    public interface OnVDServiceBinderListener {
        public void onBinder();
    }
    
    /**
     * Each key is a bracketed text token that stands for an emoticon image, mapped in order to
     * drawables f_static_000 upward. A put with a repeated key would overwrite the earlier image.
     */
    private void initFaceMap(){
        mFaceMap.put("[\u5472\u7259]", R.drawable.f_static_000);
        mFaceMap.put("[\u8c03\u76ae]", R.drawable.f_static_001);
        mFaceMap.put("[\u6d41\u6c57]", R.drawable.f_static_002);
        mFaceMap.put("[\u5077\u7b11]", R.drawable.f_static_003);
        mFaceMap.put("[\u518d\u89c1]", R.drawable.f_static_004);
        mFaceMap.put("[\u6572\u6253]", R.drawable.f_static_005);
        mFaceMap.put("[\u64e6\u6c57]", R.drawable.f_static_006);
        mFaceMap.put("[\u732a\u5934]", R.drawable.f_static_007);
        mFaceMap.put("[\u73ab\u7470]", R.drawable.f_static_008);
        mFaceMap.put("[\u6d41\u6cea]", R.drawable.f_static_009);
        mFaceMap.put("[\u5927\u54ed]", R.drawable.f_static_010);
        mFaceMap.put("[\u5618]", R.drawable.f_static_011);
        mFaceMap.put("[\u9177]", R.drawable.f_static_012);
        mFaceMap.put("[\u6293\u72c2]", R.drawable.f_static_013);
        mFaceMap.put("[\u59d4\u5c48]", R.drawable.f_static_014);
        mFaceMap.put("[\u4fbf\u4fbf]", R.drawable.f_static_015);
        mFaceMap.put("[\u70b8\u5f39]", R.drawable.f_static_016);
        mFaceMap.put("[\u83dc\u5200]", R.drawable.f_static_017);
        mFaceMap.put("[\u53ef\u7231]", R.drawable.f_static_018);
        mFaceMap.put("[\u8272]", R.drawable.f_static_019);
        mFaceMap.put("[\u5bb3\u7f9e]", R.drawable.f_static_020);
        mFaceMap.put("[\u5f97\u610f]", R.drawable.f_static_021);
        mFaceMap.put("[\u5410]", R.drawable.f_static_022);
        mFaceMap.put("[\u5fae\u7b11]", R.drawable.f_static_023);
        mFaceMap.put("[\u53d1\u6012]", R.drawable.f_static_024);
        mFaceMap.put("[\u5c34\u5c2c]", R.drawable.f_static_025);
        mFaceMap.put("[\u60ca\u6050]", R.drawable.f_static_026);
        mFaceMap.put("[\u51b7\u6c57]", R.drawable.f_static_027);
        mFaceMap.put("[\u7231\u5fc3]", R.drawable.f_static_028);
        mFaceMap.put("[\u793a\u7231]", R.drawable.f_static_029);
        mFaceMap.put("[\u767d\u773c]", R.drawable.f_static_030);
        mFaceMap.put("[\u50b2\u6162]", R.drawable.f_static_031);
        mFaceMap.put("[\u96be\u8fc7]", R.drawable.f_static_032);
        mFaceMap.put("[\u60ca\u8bb6]", R.drawable.f_static_033);
        mFaceMap.put("[\u7591\u95ee]", R.drawable.f_static_034);
        mFaceMap.put("[\u7761]", R.drawable.f_static_035);
        mFaceMap.put("[\u4eb2\u4eb2]", R.drawable.f_static_036);
        mFaceMap.put("[\u61a8\u7b11]", R.drawable.f_static_037);
        mFaceMap.put("[\u7231\u60c5]", R.drawable.f_static_038);
        mFaceMap.put("[\u8870]", R.drawable.f_static_039);
        mFaceMap.put("[\u6487\u5634]", R.drawable.f_static_040);
        mFaceMap.put("[\u9634\u9669]", R.drawable.f_static_041);
        mFaceMap.put("[\u594b\u6597]", R.drawable.f_static_042);
        mFaceMap.put("[\u53d1\u5446]", R.drawable.f_static_043);
        mFaceMap.put("[\u53f3\u54fc\u54fc]", R.drawable.f_static_044);
        mFaceMap.put("[\u62e5\u62b1]", R.drawable.f_static_045);
        mFaceMap.put("[\u574f\u7b11]", R.drawable.f_static_046);
        mFaceMap.put("[\u98de\u543b]", R.drawable.f_static_047);
        mFaceMap.put("[\u9119\u89c6]", R.drawable.f_static_048);
        mFaceMap.put("[\u6655]", R.drawable.f_static_049);
        mFaceMap.put("[\u5927\u5175]", R.drawable.f_static_050);
        mFaceMap.put("[\u53ef\u601c]", R.drawable.f_static_051);
        mFaceMap.put("[\u5f3a]", R.drawable.f_static_052);
        mFaceMap.put("[\u5f31]", R.drawable.f_static_053);
        mFaceMap.put("[\u63e1\u624b]", R.drawable.f_static_054);
        mFaceMap.put("[\u80dc\u5229]", R.drawable.f_static_055);
        mFaceMap.put("[\u62b1\u62f3]", R.drawable.f_static_056);
        mFaceMap.put("[\u51cb\u8c22]", R.drawable.f_static_057);
        mFaceMap.put("[\u996d]", R.drawable.f_static_058);
        mFaceMap.put("[\u86cb\u7cd5]", R.drawable.f_static_059);
        mFaceMap.put("[\u897f\u74dc]", R.drawable.f_static_060);
        mFaceMap.put("[\u5564\u9152]", R.drawable.f_static_061);
        mFaceMap.put("[\u98d8\u866b]", R.drawable.f_static_062);
        mFaceMap.put("[\u52fe\u5f15]", R.drawable.f_static_063);
        mFaceMap.put("[OK]", R.drawable.f_static_064);
        mFaceMap.put("[\u7231\u4f60]", R.drawable.f_static_065);
        mFaceMap.put("[\u5496\u5561]", R.drawable.f_static_066);
        mFaceMap.put("[\u94b1]", R.drawable.f_static_067);
        mFaceMap.put("[\u6708\u4eae]", R.drawable.f_static_068);
        mFaceMap.put("[\u7f8e\u5973]", R.drawable.f_static_069);
        mFaceMap.put("[\u5200]", R.drawable.f_static_070);
        mFaceMap.put("[\u53d1\u6296]", R.drawable.f_static_071);
        mFaceMap.put("[\u5dee\u52b2]", R.drawable.f_static_072);
        mFaceMap.put("[\u62f3\u5934]", R.drawable.f_static_073);
        mFaceMap.put("[\u5fc3\u788e]", R.drawable.f_static_074);
        mFaceMap.put("[\u592a\u9633]", R.drawable.f_static_075);
        mFaceMap.put("[\u793c\u7269]", R.drawable.f_static_076);
        mFaceMap.put("[\u8db3\u7403]", R.drawable.f_static_077);
        mFaceMap.put("[\u9ab7\u9ac5]", R.drawable.f_static_078);
        mFaceMap.put("[\u6325\u624b]", R.drawable.f_static_079);
        mFaceMap.put("[\u95ea\u7535]", R.drawable.f_static_080);
        mFaceMap.put("[\u9965\u997f]", R.drawable.f_static_081);
        mFaceMap.put("[\u56f0]", R.drawable.f_static_082);
        mFaceMap.put("[\u5492\u9a82]", R.drawable.f_static_083);
        mFaceMap.put("[\u6298\u78e8]", R.drawable.f_static_084);
        mFaceMap.put("[\u62a0\u9f3b]", R.drawable.f_static_085);
        mFaceMap.put("[\u9f13\u638c]", R.drawable.f_static_086);
        mFaceMap.put("[\u7cd7\u5927\u4e86]", R.drawable.f_static_087);
        mFaceMap.put("[\u5de6\u54fc\u54fc]", R.drawable.f_static_088);
        mFaceMap.put("[\u54c8\u6b20]", R.drawable.f_static_089);
        mFaceMap.put("[\u5feb\u54ed\u4e86]", R.drawable.f_static_090);
        mFaceMap.put("[\u5413]", R.drawable.f_static_091);
        mFaceMap.put("[\u7bee\u7403]", R.drawable.f_static_092);
        mFaceMap.put("[\u4e52\u4e53\u7403]", R.drawable.f_static_093);
        mFaceMap.put("[NO]", R.drawable.f_static_094);
        mFaceMap.put("[\u8df3\u8df3]", R.drawable.f_static_095);
        mFaceMap.put("[\u6004\u706b]", R.drawable.f_static_096);
        mFaceMap.put("[\u8f6c\u5708]", R.drawable.f_static_097);
        mFaceMap.put("[\u78d5\u5934]", R.drawable.f_static_098);
        mFaceMap.put("[\u56de\u5934]", R.drawable.f_static_099);
        mFaceMap.put("[\u8df3\u7ef3]", R.drawable.f_static_100);
        mFaceMap.put("[\u6fc0\u52a8]", R.drawable.f_static_101);
        mFaceMap.put("[\u8857\u821e]", R.drawable.f_static_102);
        mFaceMap.put("[\u732e\u543b]", R.drawable.f_static_103);
        mFaceMap.put("[\u5de6\u592a\u6781]", R.drawable.f_static_104);
        mFaceMap.put("[\u53f3\u592a\u6781]", R.drawable.f_static_105);
        mFaceMap.put("[\u95ed\u5634]", R.drawable.f_static_106);
    }

    /**
     * Returns the live map rather than a copy, so changes made by one caller are seen by all
     * others; null means the map has not been filled yet.
     */
    public Map<String, Integer> getFaceMap(){
        return mFaceMap.isEmpty()?null:mFaceMap;
    }
}
