/*
 * Tests the roadshow list and the roadshow detail screen: video, detail cache and live comments.
 * open() starts the detail screen for an id through the "news_simple_info" extra. comments() turns
 * the comment adapter's rows into "name: text" strings for others and "me: text" strings for the
 * user's own. send() types a comment and clicks commit. Tests wait for replies with waitFor and
 * repliesHandled before asserting.
 */
package com.raldevan.caijie.activity.channel.ntb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldevan.caijie.AppTestBase;
import com.raldevan.caijie.R;
import com.raldevan.caijie.bean.NewsDetailInfo;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.database.RoadShowDetailTable;
import com.raldevan.caijie.database.base.CJDatabaseHelper;
import com.raldevan.caijie.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Roadshows: the list, the video and the live comments. */
public class RoadshowDetailActivityTest extends AppTestBase {

    private RoadshowDetailActivity open(String id) throws Exception {
        NewsSimpleInfo info = NewsSimpleInfo.createFromJson(new JSONObject().put("fInfoId", id));
        return start(RoadshowDetailActivity.class, new Intent(app, RoadshowDetailActivity.class).putExtra("news_simple_info", info));
    }

    /** The comment rows top to bottom: "name: text" for others, "me: text" for the user's own. */
    private static List<String> comments(RoadshowDetailActivity screen) {
        ListView lv = ((PullToRefreshListView) screen.findViewById(R.id.lv_comment)).getRefreshableView();
        ListAdapter a = lv.getAdapter();
        List<String> rows = new ArrayList<>();
        // Positions before getHeaderViewsCount() and the last getFooterViewsCount() positions are
        // list decoration, not comments. A null adapter, before the list is filled, gives an empty
        // result.
        for (int i = lv.getHeaderViewsCount(); a != null && i < a.getCount() - lv.getFooterViewsCount(); i++) {
            View row = a.getView(i, null, lv);
            // The user's own comments are shown in ll_right, so its visibility decides which text
            // views to read.
            boolean mine = row.findViewById(R.id.ll_right).getVisibility() == View.VISIBLE;
            rows.add(mine ? "me: " + ((TextView) row.findViewById(R.id.tv_my_content)).getText()
                    : ((TextView) row.findViewById(R.id.tv_name)).getText() + ": " + ((TextView) row.findViewById(R.id.tv_content)).getText());
        }
        return rows;
    }

    private static void send(RoadshowDetailActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.et_comment)).setText(text);
        screen.findViewById(R.id.tv_commit).performClick();
    }

    @Test
    public void roadshowsListAndOpenWithTheirVideoAndComments() {
        NtbRoadshowActivity list = start(NtbRoadshowActivity.class, new Intent(app, NtbRoadshowActivity.class));
        PullToRefreshListView rows = list.findViewById(R.id.lv_content);
        waitFor("the roadshows", () -> Arrays.asList("ly2501", "ly2502", "ly2503").equals(Ntb.ids(rows)));
        Ntb.tapRow(rows, 0);
        RoadshowDetailActivity screen = follow(RoadshowDetailActivity.class);
        TextView length = screen.findViewById(R.id.tv_video_time_len);
        // Lengths are shown as h:mm:ss, here 21 minutes.
        waitFor("the video's length", () -> "0:21:00".contentEquals(length.getText()));
        waitFor("the comments", () -> comments(screen).size() == 3);

        // Play sets the video URI to the server base plus /files/video/<id>.mp4 and puts the view
        // in the START state.
        screen.findViewById(R.id.ib_play).performClick();
        ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.vv_video));
        assertEquals(System.getProperty("caijie.server") + "/files/video/ly2501.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Calling the prepared listener directly stands for the player becoming ready, which hides
        // the loading spinner.
        video.getOnPreparedListener().onPrepared(new MediaPlayer()); // the device has the stream ready
        assertEquals(View.GONE, screen.findViewById(R.id.pb_loading).getVisibility());
    }

    @Test
    public void playBeforeTheDetailArrivesOnlyShowsTheControlsAndLeavingEndsTheTick() throws Exception {
        ActivityController<RoadshowDetailActivity> controller = Robolectric.buildActivity(RoadshowDetailActivity.class, new Intent(app,
                RoadshowDetailActivity.class).putExtra("news_simple_info", NewsSimpleInfo.createFromJson(new JSONObject().put("fInfoId", "ly2501")))).create().start().resume();
        RoadshowDetailActivity screen = controller.get();
        screen.findViewById(R.id.vv_video).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)); // shows the play button
        screen.findViewById(R.id.ib_play).performClick(); // the detail is still on its way
        // Once visible, the pending detail reply is handled; only a play click after that starts
        // the video.
        controller.visible();
        waitFor("the detail", () -> "0:21:00".contentEquals(((TextView) screen.findViewById(R.id.tv_video_time_len)).getText()));
        screen.findViewById(R.id.ib_play).performClick();
        assertEquals(ShadowVideoView.START, shadowOf((VideoView) screen.findViewById(R.id.vv_video)).getCurrentVideoState());
        controller.pause().stop().destroy();
        // Destroying the screen must leave no message 0 queued on hander, so the repeating tick
        // stops.
        assertFalse(screen.hander.hasMessages(0));
    }

    @Test
    public void theDetailIsReadFromAndWrittenToItsTable() throws Exception {
        RoadShowDetailTable table = new RoadShowDetailTable();
        // fVideoTime is in milliseconds: 60000 ms is 60 s, shown as 0:01:00.
        table.insert(NewsDetailInfo.createFromJson(new JSONObject().put("fInfoId", "ly2503").put("fVideoTime", 60000)));
        RoadshowDetailActivity cached = open("ly2503");
        RoadshowDetailActivity fetched = open("ly2502");
        // Waiting for every reply ensures the fetched detail has been written before its rows are
        // counted.
        waitFor("the fetched detail", () -> "0:30:30".contentEquals(((TextView) fetched.findViewById(R.id.tv_video_time_len)).getText())
                && repliesHandled());
        // The cached roadshow shows the stored length rather than a fetched one, and ly2502 is
        // stored exactly once.
        assertEquals("0:01:00", ((TextView) cached.findViewById(R.id.tv_video_time_len)).getText().toString());
        assertEquals(1, DatabaseUtils.queryNumEntries(CJDatabaseHelper.instance().getReadableDatabase(), RoadShowDetailTable.TABLE_NAME,
                "news_id=?", new String[] { "ly2502" }));
    }

    @Test
    public void aCommentIsCheckedSentAndListedAsTheUsersOwn() throws Exception {
        login("13800000002", PASSWORD); // a user no other test comments as
        // Comments are checked against the sensitive-word set stored under "sensitive_words" in
        // preferences.
        Utils.setStringSetPreferences("sensitive_words", new HashSet<>(Arrays.asList("赌博")));
        RoadshowDetailActivity screen = open("ly2502");
        waitFor("the comment list", () -> comments(screen).isEmpty() && repliesHandled());
        // An empty comment and one containing a stored word are refused at once, each with its own
        // toast.
        send(screen, "");
        assertEquals(app.getString(R.string.content_empty), lastToast());
        send(screen, "有人赌博吗");
        assertEquals(app.getString(R.string.content_has_sensitive), lastToast());
        send(screen, "请问今年的产能规划？");
        // A sent comment appears as the user's own, and the input is cleared.
        waitFor("the comment in the list", () -> Arrays.asList("me: 请问今年的产能规划？").equals(comments(screen)));
        assertEquals("", ((EditText) screen.findViewById(R.id.et_comment)).getText().toString());
    }

    @Test
    public void pullingDownShowsOlderCommentsAboveAndNewOnesComeBelow() throws Exception {
        login("13800000002", PASSWORD); // a user no other test comments as
        RoadshowDetailActivity first = open("ly2503");
        List<String> all = new ArrayList<>();
        // Each comment is awaited before the next is sent, so the server keeps them in sending
        // order.
        for (int i = 1; i <= 11; i++) {
            send(first, "第" + i + "问");
            all.add("me: 第" + i + "问");
            waitFor("comment " + i, () -> all.equals(comments(first)));
        }
        RoadshowDetailActivity screen = open("ly2503");
        // A new screen loads the newest ten: subList(1, 11) is comments 2 to 11.
        waitFor("the newest ten", () -> all.subList(1, 11).equals(comments(screen)));
        // Pulling down (true) loads the older comment above; a second pull finds none, shows
        // no_more_comment and leaves the list unchanged.
        Ntb.pull(screen.findViewById(R.id.lv_comment), true);
        waitFor("the older one above", () -> all.equals(comments(screen)));
        Ntb.pull(screen.findViewById(R.id.lv_comment), true);
        waitFor("no more", () -> app.getString(R.string.no_more_comment).equals(lastToast()));
        assertEquals(all, comments(screen));
    }
}
