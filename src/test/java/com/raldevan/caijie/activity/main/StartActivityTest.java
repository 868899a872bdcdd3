/*
 * Starts the app from the splash StartActivity to MainActivity and checks the channel tabs, the
 * other channels, the sensitive words and the app-start reports. Further cases cover a start with
 * no network and with cached channels, server times that decide which lists are fetched again, and
 * a config request that times out. DEFAULT_TABS and tabs are shared with MainActivityTest, which
 * reads the tab bar the same way.
 */
package com.raldevan.caijie.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldevan.caijie.AppTestBase;
import com.raldevan.caijie.R;
import com.raldevan.caijie.bean.ChannelInfo;
import com.raldevan.caijie.bean.ReportData;
import com.raldevan.caijie.database.ChannelTable;
import com.raldevan.caijie.database.ReportDataTable;
import com.raldevan.caijie.request.base.HttpClientHelper;
import com.raldevan.caijie.utils.Utils;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import apphost.Host;

/** The start from the launcher through the splash screen, and the rules of its steps. */
public class StartActivityTest extends AppTestBase {

    /**
     * The tab names in the server's default order of my channels.
     */
    static final List<String> DEFAULT_TABS = Arrays.asList("推荐", "最新", "财经", "视频", "新三板");

    /**
     * Reads the label of each child of the tab bar in view order. Each child is cast to TextView.
     */
    static List<String> tabs(MainActivity main) {
        LinearLayout bar = main.findViewById(R.id.ll_radiogroup_content);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            names.add(((TextView) bar.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private MainActivity launch() throws Exception {
        return Host.launch(app, MainActivity.class);
    }

    @Test
    public void launcherOpensMainWithTheServersChannelsAsTabs() throws Exception {
        assertEquals(DEFAULT_TABS, tabs(launch()));
        // A null here means no second MainActivity start was queued.
        assertNull("MainActivity opens once", shadowOf(app).getNextStartedActivity());
        List<String> others = new ArrayList<>();
        for (ChannelInfo info : new ChannelTable().getChannels(false)) {
            others.add(info.name);
        }
        // The channels not in my list, in the order the table returns them.
        assertEquals(Arrays.asList("股市", "科技", "房产"), others);
        waitFor("the sensitive words", () -> Utils.getStringSetPreference("sensitive_words", new HashSet<String>()).contains("赌博"));
    }

    @Test
    public void offlineStartOpensMainFromCachedChannels() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so that the same value can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // nothing cached yet: the splash stays
        Robolectric.buildActivity(StartActivity.class).setup();
        // With no network and nothing cached, the splash must start nothing within 5 s on the
        // uptime clock, which waitFor lets run.
        long until = SystemClock.uptimeMillis() + 5000;
        waitFor("5 s on the splash", () -> SystemClock.uptimeMillis() >= until);
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(online);
        // One online launch fills the cache that the offline launch after it builds its tabs from.
        launch();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(DEFAULT_TABS, tabs(launch()));
        int starts = 0;
        for (ReportData row : new ReportDataTable().queryAllReportData()) {
            starts += row.action.equals("ActionAppStart") ? 1 : 0;
        }
        // Three ActionAppStart rows: the stuck splash, the online launch and the offline launch.
        assertEquals("every start is reported", 3, starts);
    }

    /** The user's own order (reversed), written as ModifyChannelActivity writes it. */
    private static List<String> reverseMyChannels() {
        // Each channel gets orderId size-1-i, and its name is put at the front of the list. With
        // the five defaults, 推荐 gets 4 and the returned list is 新三板, 视频, 财经, 最新, 推荐.
        ChannelTable table = new ChannelTable();
        List<ChannelInfo> mine = table.getChannels(true);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < mine.size(); i++) {
            mine.get(i).orderId = mine.size() - 1 - i;
            table.update(mine.get(i));
            names.add(0, mine.get(i).name);
        }
        return names;
    }

    @Test
    public void startFetchesOnlyTheListsWhoseServerTimeMoved() throws Exception {
        launch();
        ChannelTable table = new ChannelTable();
        List<String> reversed = reverseMyChannels();
        // A rewrite of the table gives rows a new recordId, so this value shows whether c_rec was
        // written again.
        long recordId = table.getChannelInfo("c_rec").recordId;

        // the same times: neither list is fetched again, and the closed splash lets go of the table
        ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).setup();
        // The reversed order survives, so my list was not fetched again.
        assertEquals(reversed, tabs(follow(MainActivity.class)));
        splash.destroy();
        // After destroy, the splash's observer must no longer be registered on the channel table.
        assertFalse(shadowOf(app.getContentResolver()).getContentObservers(ChannelTable.CONTENT_URI).contains(splash.get().mContentObserver));
        assertEquals(recordId, table.getChannelInfo("c_rec").recordId);

        // the all-channel list moved: the table is rewritten, my channels keep their order
        Utils.setLongPreferences("get_all_channel_time", 1);
        assertEquals(reversed, tabs(launch()));
        assertNotEquals(recordId, table.getChannelInfo("c_rec").recordId);

        // my list moved, with the stock dictionary: the server's order comes back
        Utils.setLongPreferences("get_my_channel_time", 1);
        Utils.setLongPreferences("get_all_stock_time", 1);
        // A new fetch of my list brings back the server's order.
        assertEquals(DEFAULT_TABS, tabs(launch()));

        // my list moved with the all-channel list: my list is asked for once, after the rewrite
        reverseMyChannels();
        Utils.setLongPreferences("get_my_channel_time", 1);
        Utils.setLongPreferences("get_all_channel_time", 1);
        // The server's order wins here too, so my list must be applied after the all-channel
        // rewrite.
        assertEquals(DEFAULT_TABS, tabs(launch()));
    }

    /**
     * Like Runnable, but the body may throw checked exceptions.
     */
    interface Step {
        void run() throws Exception;
    }

    /** The network accepts connections but never answers (requests time out after 0.5 s). */
    private static void withSilentNetwork(Step step) throws Exception {
        // These are the shared client's params, so the proxy and timeout set here apply to every
        // request the app sends.
        HttpParams params = HttpClientHelper.getHttpClient().getParams();
        // Port 0 takes any free port. The socket accepts connections but never answers, so each
        // request waits the full 500 ms timeout.
        try (ServerSocket silent = new ServerSocket(0)) {
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", silent.getLocalPort()));
            HttpConnectionParams.setSoTimeout(params, 500);
            step.run();
        } finally {
            // Runs after the socket is closed. It removes the proxy and sets the timeout to 15 000
            // ms for the tests that follow.
            params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            HttpConnectionParams.setSoTimeout(params, 15 * 1000);
        }
    }

    @Test
    public void configTimeoutFallsBackToCachedChannels() throws Exception {
        withSilentNetwork(() -> { // nothing cached: the timeout is only shown
            Robolectric.buildActivity(StartActivity.class).setup();
            // With no cache, a timeout only shows its toast and the splash starts nothing.
            waitFor("the timeout", () -> app.getString(R.string.request_error_timeout).equals(lastToast()));
            assertNull(shadowOf(app).getNextStartedActivity());
        });
        launch();
        // After one online launch has cached the channels, a timed-out config still opens Main
        // with the cached tabs.
        withSilentNetwork(() -> assertEquals(DEFAULT_TABS, tabs(launch())));
    }
}
