/*
 * Drives the screens under the Mine menu through their real views: My comments, browsing history,
 * the subscription feed with its channel picker, and the picker when loading my subscriptions
 * fails. Rows are found by the news or channel id of their adapter item, not by a fixed index, so
 * header rows and reordering do not shift what a test taps or reads. The app's queue of started
 * activities is shared by every test step. Tests clear it before a tap, so that opened() or
 * follow() reads the intent that the tap produced and not one left over from setup.
 */
package com.raldevan.caijie.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldevan.caijie.AppTestBase;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.ShareActivity;
import com.raldevan.caijie.activity.channel.NewsDetailActivity;
import com.raldevan.caijie.activity.channel.VideoDetailActivity;
import com.raldevan.caijie.activity.main.MainActivity;
import com.raldevan.caijie.bean.ChannelInfo;
import com.raldevan.caijie.bean.CommentNewsInfo;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestManager;
import com.raldevan.caijie.request.users.NewsCommentRequest;
import com.raldevan.caijie.utils.Utils;
import com.raldevan.caijie.view.OneImageNewsItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import apphost.Host;

/** My comments, browsing history, subscriptions. */
public class MineTest extends AppTestBase {

    /**
     * Unwraps the inner ListView of the pull-to-refresh view with id lv_content; the cast throws
     * ClassCastException if that id belongs to another view type.
     */
    private static ListView list(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.lv_content)).getRefreshableView();
    }

    /**
     * Gives the id that identifies a row's bean: the news id for the two news types and the
     * channel id for a channel. Any other object, including null, yields null, so callers can skip
     * non-bean positions.
     */
    private static String id(Object item) {
        return item instanceof NewsSimpleInfo ? ((NewsSimpleInfo) item).newsId
                : item instanceof CommentNewsInfo ? ((CommentNewsInfo) item).newsId
                : item instanceof ChannelInfo ? ((ChannelInfo) item).channelId : null;
    }

    /** The list position of the item with this id (headers count), or -1. */
    private static int position(ListView list, String id) {
        // ListView.getAdapter() returns the header-wrapping adapter when the list has header
        // views, so the index found here is the same position that performItemClick and
        // getFirstVisiblePosition use.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Calling equals on the wanted id, which is non-null, means a null item id simply does
            // not match instead of throwing.
            if (id.equals(id(list.getAdapter().getItem(i)))) return i;
        }
        return -1;
    }

    /** The ids of the items the list's adapter holds, in order. */
    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items without an id are left out, so the result holds only beans, in adapter order.
            if (id(list.getAdapter().getItem(i)) != null) ids.add(id(list.getAdapter().getItem(i)));
        }
        return ids;
    }

    /** The row the list shows for the item with this id, once laid out. */
    private static View row(ListView list, String id) {
        // A ListView keeps child views only for visible rows, so the position must lie in the
        // range from the first visible position up to that plus the child count. For example, with
        // first visible 2 and 5 children, positions 2 through 6 qualify. A missing item (-1) fails
        // the first check whenever the first visible position is 0 or more.
        waitFor("the row of " + id, () -> position(list, id) >= list.getFirstVisiblePosition()
                && position(list, id) - list.getFirstVisiblePosition() < list.getChildCount());
        // The child index is the position minus the first visible position; in the example above,
        // position 4 maps to child 2.
        return list.getChildAt(position(list, id) - list.getFirstVisiblePosition());
    }

    private static void tap(ListView list, String id) {
        // Fires the list's item-click listener for the adapter position, passing a null view and
        // id 0, so the handler must not depend on either.
        list.performItemClick(null, position(list, id), 0);
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not at its superclasses. A missing
     * field or a denied access becomes an AssertionError, so callers need no throws clause.
     */
    private static Object field(Object of, String name) {
        try {
            Field field = of.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(of);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so each call consumes one start.
     * It asserts the target class and returns the news_id extra, which is null when that extra is
     * absent.
     */
    private String opened(Class<?> activity) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("news_id");
    }

    @Test
    public void myCommentsListTheCommentedNewsToOpenOrShare() {
        String userId = login("13800000003", PASSWORD);
        // A one-element array lets the anonymous listener set a flag that the effectively-final
        // lambda below can read.
        boolean[] sent = new boolean[1];
        NewsCommentRequest comment = new NewsCommentRequest(new NewsCommentRequest.OnNewsCommentListener() {
            public void onNewsComment(NewsCommentRequest request) {
                sent[0] = true;
            }

            public void onRequestError(RequestBase request) {
            }
        });
        // The comment is posted through the request layer for the logged-in user, so My comments
        // has a known entry before the screen opens.
        comment.reqUserId = userId;
        comment.reqNewsId = "n1049";
        comment.reqContent = "公积金政策利好刚需";
        RequestManager.getInstance().sendRequest(comment);
        // Waiting for the reply before starting the screen makes sure the first load already
        // includes this comment.
        waitFor("the comment", () -> sent[0]);

        ListView rows = list(start(MyCommentActivity.class, new Intent(app, MyCommentActivity.class)));
        waitFor("my comments", () -> !ids(rows).isEmpty());
        assertEquals("n1049", ids(rows).get(0)); // the latest commented first
        assertEquals("多地优化住房公积金政策 支持刚需购房", ((TextView) row(rows, "n1049").findViewById(R.id.tv_title)).getText());
        // Clears the intents started so far, so that opened() below reads the detail screen opened
        // by the tap.
        clearStartedActivities();
        tap(rows, "n1049");
        assertEquals("n1049", opened(NewsDetailActivity.class));
        row(rows, "n1049").findViewById(R.id.ib_share).performClick();
        // peekNextStartedActivity does not consume the intent, so opened() can still read and
        // check it afterwards.
        waitFor("the share screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        opened(ShareActivity.class);
    }

    @Test
    public void browsingHistoryOpensDeletesAndClears() throws Exception {
        MainActivity main = Host.launch(app, MainActivity.class);
        ListView news = list(main);
        // Both items must be in the adapter before either is tapped; n1001 opens an article and
        // n1028 a video.
        waitFor("the first channel's news", () -> position(news, "n1001") >= 0 && position(news, "n1028") >= 0);
        tap(news, "n1001");
        tap(news, "n1028"); // a video
        // Drops the two detail-screen intents from the taps, so the next start read is the history
        // screen.
        clearStartedActivities();
        main.findViewById(R.id.tv_lm_b_history).performClick();
        BrowsingHistoryActivity history = follow(BrowsingHistoryActivity.class);
        ListView rows = history.findViewById(R.id.lv_content);
        // One history entry per tapped item.
        assertEquals(2, ids(rows).size());
        // The history keeps each item's kind: the video entry opens the video screen, and the
        // other opens the article screen.
        tap(rows, "n1028");
        assertEquals("n1028", opened(VideoDetailActivity.class));
        tap(rows, "n1001");
        assertEquals("n1001", opened(NewsDetailActivity.class));

        history.findViewById(R.id.right_btn).performClick(); // edit
        ((OneImageNewsItemView) row(rows, "n1028")).mIbDelete.performClick();
        // Deleting a single row leaves just the other entry.
        waitFor("the row to go", () -> ids(rows).equals(List.of("n1001")));
        history.findViewById(R.id.tv_clear).performClick();
        waitFor("the list to empty", () -> ids(rows).isEmpty());
        // With every entry cleared, the empty-state view is shown.
        assertEquals(View.VISIBLE, history.findViewById(R.id.rl_empty).getVisibility());
    }

    @Test
    public void videosDrawnAsTextRowsInNoImageModeStillOpenAsVideos() throws Exception {
        // The preference is written before the main screen launches, so the feed and the history
        // rows are drawn in no-image mode from the start.
        Utils.setBooleanPreferences("is_no_image_mode", true);
        MainActivity main = Host.launch(app, MainActivity.class);
        ListView news = list(main);
        waitFor("the first channel's news", () -> position(news, "n1028") >= 0);
        tap(news, "n1028");
        clearStartedActivities();
        main.findViewById(R.id.tv_lm_b_history).performClick();
        ListView rows = follow(BrowsingHistoryActivity.class).findViewById(R.id.lv_content);
        // Used only as a wait: the history row must be laid out before it is tapped.
        row(rows, "n1028");
        tap(rows, "n1028");
        // its recommendations, videos of its channel, are drawn by the lists' shared row helper
        VideoDetailActivity video = follow(VideoDetailActivity.class);
        // The recommendations under the video use a different list id from the feed screens.
        ListView more = ((PullToRefreshListView) video.findViewById(R.id.listview)).getRefreshableView();
        waitFor("the recommendations", () -> !ids(more).isEmpty());
        String next = ids(more).get(0);
        // Clicks the row view itself rather than going through the list's item click, so the row's
        // own handler must open the video screen.
        row(more, next).performClick();
        assertEquals(next, opened(VideoDetailActivity.class));
    }

    @Test
    public void subscriptionsFillTheFeedUntilCancelled() throws Exception {
        MainActivity main = Host.launch(app, MainActivity.class);
        login("13800000003", PASSWORD);
        clearStartedActivities();
        main.findViewById(R.id.tv_lm_subscribe).performClick();
        // The feed screen is built from the started intent with a controller, so the test can
        // pause and resume it later to make it reload. setup() runs the activity through create,
        // start and resume.
        ActivityController<MySubscribeActivity> feedScreen = Robolectric.buildActivity(MySubscribeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        feedScreen.get().findViewById(R.id.right_btn).performClick();
        SubscribeMoreActivity more = follow(SubscribeMoreActivity.class);
        ListView left = more.findViewById(R.id.lv_channel_1);
        ListView right = more.findViewById(R.id.lv_channel_2);
        // The first entry of the left column is the Mine entry; its name is the app's mine string.
        assertEquals(app.getString(R.string.mine), ((ChannelInfo) left.getItemAtPosition(0)).name);
        // a late list of my subscriptions would replace the right column: wait for it first
        waitFor("my subscriptions", () -> field(more, "mMineSubscribes") != null);
        // c_stock's two-level channels fill the right column.
        tap(left, "c_stock");
        waitFor("the channel's two-level channels", () -> ids(right).equals(List.of("s_astock", "s_hk")));
        String cancel = app.getString(R.string.cancel);
        for (String channel : List.of("s_astock", "s_hk")) {
            row(right, channel).findViewById(R.id.tv_subscribe).performClick();
            // A subscribed channel's button switches its label to the cancel string.
            waitFor(channel + " subscribed",
                    () -> cancel.contentEquals(((TextView) row(right, channel).findViewById(R.id.tv_subscribe)).getText()));
        }
        // Pausing and resuming the feed screen makes it pick up the new subscriptions; each of the
        // three news items belongs to one of them.
        feedScreen.pause().resume();
        ListView feed = list(feedScreen.get());
        waitFor("the feed", () -> ids(feed).size() == 3);
        assertTrue(ids(feed).containsAll(List.of("n1043", "n1044", "n1045")));

        left.performItemClick(null, 0, 0); // mine: a cancelled channel leaves this column
        // The Mine column lists both subscriptions, in subscription order.
        assertEquals(List.of("s_astock", "s_hk"), ids(right));
        row(right, "s_hk").findViewById(R.id.tv_subscribe).performClick();
        waitFor("s_hk to go", () -> ids(right).equals(List.of("s_astock")));
        feedScreen.pause().resume();
        // Cancelling s_hk drops its news from the feed; per the assertions, n1044 came from s_hk.
        waitFor("the feed", () -> ids(feed).size() == 2);
        assertFalse(ids(feed).contains("n1044"));
        row(right, "s_astock").findViewById(R.id.tv_subscribe).performClick();
        // Cancelling the last subscription leaves the Mine column empty.
        waitFor("s_astock to go", () -> ids(right).isEmpty());
    }

    @Test
    public void channelsStillListWhenMySubscriptionsFailToLoad() throws Exception {
        Host.launch(app, MainActivity.class); // the channels of the left column
        login("13800000003", PASSWORD);
        Utils.setStringPreferences("login_token", "stale"); // logged in elsewhere since
        clearStartedActivities();
        SubscribeMoreActivity more = start(SubscribeMoreActivity.class, new Intent(app, SubscribeMoreActivity.class));
        // The stale token makes the request for my subscriptions fail, and the app reacts by
        // starting the login screen.
        waitFor("the login screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        ListView right = more.findViewById(R.id.lv_channel_2);
        ((ListView) more.findViewById(R.id.lv_channel_1)).performItemClick(null, 0, 0); // mine: nothing yet
        // Because my subscriptions never loaded, the Mine column has nothing to show.
        assertTrue(ids(right).isEmpty());
        tap(more.findViewById(R.id.lv_channel_1), "c_stock");
        waitFor("the channel's two-level channels", () -> ids(right).equals(List.of("s_astock", "s_hk")));
        // The channel list still loads, and a channel reads as not subscribed, since no
        // subscription list is known.
        assertEquals(app.getString(R.string.l_m_subscribe), ((TextView) row(right, "s_hk").findViewById(R.id.tv_subscribe)).getText());
    }
}
