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

/** J21: offline download of news details, of the chosen channels or on Wi-Fi by itself. */
public class OutLineDownloadActivityTest extends AppTestBase {

    private final NewsSimpleTable simple = new NewsSimpleTable();

    /** Opens offline download from the drawer, keeps only the given channel checked and downloads it. */
    private void download(MainActivity main, String channelId) {
        main.findViewById(R.id.tv_lm_offline).performClick();
        ActivityController<OutLineDownloadActivity> screen = Robolectric.buildActivity(OutLineDownloadActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        OutLineDownloadActivity outline = screen.get();
        outline.findViewById(R.id.tv_clear_all).performClick(); // all channels start checked
        ListView channels = outline.findViewById(R.id.lv_content);
        int row = 0;
        while (!channelId.equals(((ChannelInfo) channels.getItemAtPosition(row)).channelId)) {
            row++;
        }
        int position = row;
        waitFor("the channel rows", () -> channels.getChildCount() > position
                && !((CheckBox) channels.getChildAt(position).findViewById(R.id.cb_channel)).isChecked());
        channels.getChildAt(position).findViewById(R.id.cb_channel).performClick();
        outline.findViewById(R.id.right_btn).performClick();
        String complete = app.getString(R.string.download_complete);
        waitFor("the download", () -> complete.contentEquals(((TextView) outline.findViewById(R.id.tv_progress)).getText()));
        screen.pause().stop().destroy();
    }

    @Test
    public void chosenChannelsAreDownloadedOnEveryVisit() throws Exception {
        // Host.bindServices makes its last binder the answer to every bindService(): give the app's
        // bind of CacheDetailService its own.
        Intent bind = new Intent(app, CacheDetailService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(CacheDetailService.class).create().get().onBind(bind));
        MainActivity main = Host.launch(app, MainActivity.class);
        // the main screen's first two pages hold the news of 推荐 (c_rec) and 最新 (c_new)
        waitFor("the news of two channels", () -> !simple.queryAllToDownloadDetail("c_rec").isEmpty()
                && !simple.queryAllToDownloadDetail("c_new").isEmpty());

        download(main, "c_rec");
        assertEquals(0, simple.queryAllToDownloadDetail("c_rec").size());
        assertFalse(simple.queryAllToDownloadDetail("c_new").isEmpty());

        download(main, "c_new"); // a later visit: the service is bound already
        assertEquals(0, simple.queryAllToDownloadDetail("c_new").size());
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
