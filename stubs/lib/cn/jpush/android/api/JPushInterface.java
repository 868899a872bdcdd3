// Stand-in for JPush's JPushInterface: keeps tags, alias, the stopped state and the silent hours in
// its own SharedPreferences file so that they can be read back. No network: pushes arrive only as
// broadcasts with the actions and extras below, sent by whoever plays the push service.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

    private static final String PREFS = "jpush_standin";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stand-in writes no log. */
    public static void setDebugMode(boolean debug) {
    }

    /** Nothing to start: there is no push connection. */
    public static void init(Context context) {
    }

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        Set<String> copy = tags == null ? new HashSet<String>() : new HashSet<String>(tags);
        prefs(context).edit().putStringSet("tags", copy).apply();
        if (callback != null) callback.gotResult(0, getAlias(context), copy);
    }

    /** An empty alias clears it. */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        prefs(context).edit().putString("alias", alias == null ? "" : alias).apply();
        if (callback != null) callback.gotResult(0, alias, getTags(context));
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    /** All four 0 means no silent hours. */
    public static void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        prefs(context).edit().putString("silence", startHour + "," + startMinute + "," + endHour + "," + endMinute).apply();
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    /** The tags last set (empty when never set). */
    public static Set<String> getTags(Context context) {
        return new HashSet<String>(prefs(context).getStringSet("tags", new HashSet<String>()));
    }

    /** The alias last set ("" when cleared, null when never set). */
    public static String getAlias(Context context) {
        return prefs(context).getString("alias", null);
    }

    /** {startHour, startMinute, endHour, endMinute}; all 0 when never set. */
    public static int[] getSilenceTime(Context context) {
        int[] time = new int[4];
        String value = prefs(context).getString("silence", null);
        if (value != null) {
            String[] parts = value.split(",");
            for (int i = 0; i < 4; i++) time[i] = Integer.parseInt(parts[i]);
        }
        return time;
    }
}
