package com.raldevan.caijie.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevan.caijie.AppTestBase;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.setting.SettingActivity;
import com.raldevan.caijie.bean.ChannelInfo;
import com.raldevan.caijie.database.NewsDetailTable;
import com.raldevan.caijie.database.NewsSimpleTable;
import com.raldevan.caijie.service.CacheDetailService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import apphost.Host;

/** Offline download of news details, of the chosen channels or on Wi-Fi by itself. */
public class OutLineDownloadActivityTest extends AppTestBase {

    private final NewsSimpleTable simple = new NewsSimpleTable();

    /** Opens offline download from the drawer, with no channel checked. */
    private ActivityController<OutLineDownloadActivity> open(MainActivity main) {
        main.findViewById(R.id.tv_lm_offline).performClick();
        ActivityController<OutLineDownloadActivity> screen = Robolectric.buildActivity(OutLineDownloadActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        screen.get().findViewById(R.id.tv_clear_all).performClick(); // all channels start checked
        return screen;
    }

    /** The check box of the channel's row, once the row shows the given state. */
    private static CheckBox box(OutLineDownloadActivity outline, String channelId, boolean checked) {
        ListView channels = outline.findViewById(R.id.lv_content);
        int row = 0;
        while (!channelId.equals(((ChannelInfo) channels.getItemAtPosition(row)).channelId)) {
            row++;
        }
        int position = row;
        waitFor("the channel rows", () -> channels.getChildCount() > position
                && ((CheckBox) channels.getChildAt(position).findViewById(R.id.cb_channel)).isChecked() == checked);
        return channels.getChildAt(position).findViewById(R.id.cb_channel);
    }

    private static void finish(ActivityController<OutLineDownloadActivity> screen) {
        String complete = screen.get().getString(R.string.download_complete);
        waitFor("the download", () -> complete.contentEquals(((TextView) screen.get().findViewById(R.id.tv_progress)).getText()));
        screen.pause().stop().destroy();
    }

    /** Keeps only the given channel checked and downloads it. */
    private void download(MainActivity main, String channelId) {
        ActivityController<OutLineDownloadActivity> screen = open(main);
        box(screen.get(), channelId, false).performClick();
        screen.get().findViewById(R.id.right_btn).performClick();
        finish(screen);
    }

    /** The main screen, once the news of its first two pages, 推荐 (c_rec) and 最新 (c_new), is listed. */
    private MainActivity launch() throws Exception {
        // Host.bindServices makes its last binder the answer to every bindService(): give the app's
        // bind of CacheDetailService its own.
        Intent bind = new Intent(app, CacheDetailService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(CacheDetailService.class).create().get().onBind(bind));
        MainActivity main = Host.launch(app, MainActivity.class);
        waitFor("the news of two channels", () -> !simple.queryAllToDownloadDetail("c_rec").isEmpty()
                && !simple.queryAllToDownloadDetail("c_new").isEmpty());
        return main;
    }

    @Test
    public void chosenChannelsAreDownloadedOnEveryVisit() throws Exception {
        MainActivity main = launch();
        download(main, "c_rec");
        assertEquals(0, simple.queryAllToDownloadDetail("c_rec").size());
        assertFalse(simple.queryAllToDownloadDetail("c_new").isEmpty());

        download(main, "c_new"); // a later visit: the service is bound already
        assertEquals(0, simple.queryAllToDownloadDetail("c_new").size());
    }

    @Test
    public void uncheckingAChannelWhileItDownloadsLeavesTheDownloadAsStarted() throws Exception {
        MainActivity main = launch();
        app.getCacheDetailServiceBinder(true); // bound first, so the download starts at the tap
        waitFor("the service", () -> app.getCacheDetailServiceBinder(false) != null);
        ActivityController<OutLineDownloadActivity> screen = open(main);
        box(screen.get(), "c_rec", false).performClick();
        CheckBox rec = box(screen.get(), "c_rec", true);
        screen.get().findViewById(R.id.right_btn).performClick();
        rec.performClick(); // before any detail has arrived
        finish(screen);
        assertEquals(0, simple.queryAllToDownloadDetail("c_rec").size());
    }

    @Test
    public void newsListedOnWifiIsDownloadedWhenAutoOfflineIsOn() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        start(SettingActivity.class, new Intent(app, SettingActivity.class)).findViewById(R.id.cb_auto_outline).performClick();
        Host.launch(app, MainActivity.class);
        waitFor("the listed news to be downloaded", () -> new NewsDetailTable().getNewsDetailInfo("n1001") != null
                && simple.queryAllToDownloadDetail("c_rec").isEmpty());
    }
}
