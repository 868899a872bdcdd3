/*
 * Feeds the app's push receiver the broadcasts that the push service would send, and follows their
 * effects. A message push (type 1) adds a row to My messages, built from its alert and Base64
 * content. A notification push (type 2) shows on the notification tab as its embedded news.
 * Opening either one, or a notification from the status bar, starts the article or video screen
 * for its news id. opened() waits for the start and consumes it, and the table check at the end
 * shows that opening stores nothing.
 */
package com.raldevan.caijie.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevan.caijie.AppTestBase;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.channel.NewsDetailActivity;
import com.raldevan.caijie.activity.channel.VideoDetailActivity;
import com.raldevan.caijie.activity.mine.MyMessageActivity;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.database.PushMessageTable;

import org.json.JSONObject;
import org.junit.Test;

import cn.jpush.android.api.JPushInterface;

/** Pushes land in My messages, and an opened notification opens its news. */
public class PushReceiverTest extends AppTestBase {

    /** What the push service broadcasts to the app's receiver (declared in the manifest). */
    private void push(String action, JSONObject extra) {
        // The category is the app's package name, and the payload goes in as the JSON string under
        // the push library's extra key.
        app.sendBroadcast(new Intent(action).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extra.toString()));
    }

    /** The activity the app started next: its class and news id. */
    private String opened() {
        // Waits with a non-consuming peek, then takes the intent off the queue, so each call
        // returns a different start.
        waitFor("an activity to start", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent.getComponent().getClassName() + " " + intent.getStringExtra("news_id");
    }

    @Test
    public void pushesLandInMyMessagesAndOpenTheirNews() throws Exception {
        assertTrue(JPushInterface.getTags(app).contains("sound_on")); // set at the app's start
        String userId = login();
        MyMessageActivity messages = start(MyMessageActivity.class, new Intent(app, MyMessageActivity.class));
        ListView rows = messages.findViewById(R.id.lv_content);
        String article = NewsDetailActivity.class.getName(), video = VideoDetailActivity.class.getName();

        push(JPushInterface.ACTION_MESSAGE_RECEIVED, new JSONObject().put("push_type", 1).put("newsid", "n1001")
                .put("layout", 1).put("alert", "您的评论有了新回复").put("time", 1700000000000L).put("userid", userId)
                .put("content", Base64.encodeToString("谢谢分享".getBytes("UTF-8"), Base64.DEFAULT)));
        waitFor("the message row", () -> rows.getChildCount() == 1);
        // The row shows the alert and the decoded content, joined by a newline.
        assertEquals("您的评论有了新回复\n谢谢分享", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        clearStartedActivities();
        rows.performItemClick(null, 0, 0);
        assertEquals(article + " n1001", opened());

        // A type-2 notice carries its news as a nested object, from which the row takes its title.
        // Layout 3 marks a video.
        JSONObject notice = new JSONObject().put("push_type", 2).put("newsid", "n1028").put("layout", 3)
                .put("alert", "财经早班车").put("time", 1700000001000L).put("userid", "")
                .put("news", new JSONObject().put("fInfoId", "n1028").put("fTitle", "财经早班车：今日市场要点速览")
                        .put("fPublishDate", "1700000000000").put("flayout", 3).put("fVideoTime", 95));
        // Switches to the notification tab first, so the list shows type-2 entries.
        messages.findViewById(R.id.tv_notification).performClick();
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, notice);
        waitFor("the notice", () -> rows.getAdapter().getCount() == 1);
        assertEquals("财经早班车：今日市场要点速览", ((NewsSimpleInfo) rows.getItemAtPosition(0)).title);
        rows.performItemClick(null, 0, 0);
        assertEquals(video + " n1028", opened());

        // the notification opened from the status bar
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, notice);
        // Opening from the status bar starts the same video screen as tapping the row.
        assertEquals(video + " n1028", opened());
        // A minimal notice with layout 1 opens an article.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, new JSONObject().put("push_type", 2).put("newsid", "n1046").put("layout", 1));
        assertEquals(article + " n1046", opened());
        // Only the received notice is stored; the two opened broadcasts add no rows.
        assertEquals(1, new PushMessageTable().queryMsg(2, "").size()); // opening stores nothing
    }
}
