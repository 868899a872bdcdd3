/*
 * Exercises one channel page of the main screen against the stub server: the first load, pulls for
 * newer and older news, banners, taps on rows, the no-image setting, and the wipe-and-reload on a
 * large count of newer news. The helpers read the page through its inner ListView and keep only
 * NewsSimpleInfo items, so banner and header rows are skipped. Pulls are made by calling the
 * view's refresh listener, fetched by reflection, instead of by touch. The tests shape what a pull
 * returns by editing the local database directly. They read opened screens from the queue of
 * started activities, which tap() consumes in order.
 */
package com.raldevan.caijie.activity.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldevan.caijie.AppTestBase;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.main.MainActivity;
import com.raldevan.caijie.activity.setting.SettingActivity;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.database.ChannelTable;
import com.raldevan.caijie.database.MyHistoryTable;
import com.raldevan.caijie.database.NewsSimpleTable;
import com.raldevan.caijie.database.base.CJDatabaseHelper;
import com.raldevan.caijie.request.news.NewsListRequest;
import com.raldevan.caijie.utils.Utils;
import com.raldevan.caijie.view.ListHeaderViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** A channel page of the main screen (财经: 28 news, 3 banners in the seed). */
public class ChannelFragmentTest extends AppTestBase {

    /**
     * These three are set by openFinance, which each test calls first.
     */
    private ActivityController<MainActivity> controller;
    private ChannelFragment page;
    private PullToRefreshListView pullView;

    /** Starts the app and opens the 财经 tab, whose first 10 news arrive from the server. */
    private void openFinance() throws Exception {
        controller = launchMain();
        MainActivity main = controller.get();
        ((LinearLayout) main.findViewById(R.id.ll_radiogroup_content)).getChildAt(2).performClick();
        ViewPager pager = main.findViewById(R.id.vp_fragment_content);
        page = (ChannelFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        // page.getView() must not be null here, so the fragment behind item 2 must already have a
        // view after the tab click.
        pullView = page.getView().findViewById(R.id.lv_content);
        // Ten is the size of the first page; ids() counts news only, not banner or header rows.
        waitFor("the first news", () -> ids().size() == 10);
    }

    private List<String> ids() {
        ListView list = pullView.getRefreshableView();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Header, banner and footer positions hold other items, so ids keeps only news ids, in
            // list order.
            if (list.getItemAtPosition(i) instanceof NewsSimpleInfo) {
                ids.add(((NewsSimpleInfo) list.getItemAtPosition(i)).newsId);
            }
        }
        return ids;
    }

    /** What the list view calls when the user pulls it down (newer) or up (older). */
    private void pull(boolean down) {
        // The library's listener field is read by name; a different field name would make this
        // null and the call below would throw.
        PullToRefreshBase.OnRefreshListener2<ListView> listener = ReflectionHelpers.getField(pullView, "mOnRefreshListener2");
        if (down) {
            listener.onPullDownToRefresh(pullView);
        } else {
            listener.onPullUpToRefresh(pullView);
        }
    }

    private Intent tap(String newsId) {
        ListView list = pullView.getRefreshableView();
        int position = 0;
        // Precondition: newsId is in the list, since the loop has no upper bound.
        while (!(list.getItemAtPosition(position) instanceof NewsSimpleInfo)
                || !((NewsSimpleInfo) list.getItemAtPosition(position)).newsId.equals(newsId)) {
            position++;
        }
        // The view is passed as null and the position doubles as the id; the intent returned is
        // the oldest start not yet taken, so earlier starts must already be consumed.
        list.performItemClick(null, position, position);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pageListsNewsPullsNewerAndOlderShowsBannersAndOpensATappedRow() throws Exception {
        openFinance();
        List<String> first = ids();
        assertEquals("n1001", first.get(0));
        NewsListAdapter adapter = (NewsListAdapter) ((HeaderViewListAdapter) pullView.getRefreshableView().getAdapter()).getWrappedAdapter();
        // Position 0 of the wrapped adapter turns into a ListHeaderViewPager once the banners have
        // arrived.
        waitFor("the banners", () -> adapter.getView(0, null, null) instanceof ListHeaderViewPager);

        pull(false);
        // A pull up appends the next page: 10 shown + 10 older = 20, with the first ten unchanged
        // and n1019 last.
        waitFor("older news", () -> ids().size() == 20);
        assertEquals(first, ids().subList(0, 10));
        assertEquals("n1019", ids().get(19));

        // the cache lacks the 3 newest: a pull down brings them
        CJDatabaseHelper.instance().getWritableDatabase().delete(NewsSimpleTable.TABLE_NAME,
                "news_id in ('n1001', 'n1028', 'n1002')", null);
        // After deleting 3 of the first 10 rows and reloading from the cache, 17 rows remain;
        // reaching 20 again, with a reminder that counts 3, shows the pull down restored exactly
        // those.
        page.refreshList();
        pull(true);
        waitFor("newer news", () -> ids().size() == 20);
        assertEquals(first, ids().subList(0, 10));
        // has_news_updata is a format string filled with the number of newer news, here 3.
        assertEquals(String.format(app.getString(R.string.has_news_updata), 3),
                ((TextView) page.getView().findViewById(R.id.tv_remind)).getText().toString());

        // n1028 is expected to open the video screen and n1002 the article screen; both taps are
        // then expected in the history table, and the article row marked read (hasread 1).
        Intent video = tap("n1028"); // layout 3
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("n1028", video.getStringExtra("news_id"));
        Intent news = tap("n1002");
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("n1002", news.getStringExtra("news_id"));
        assertTrue(new MyHistoryTable().hasHistory("n1028"));
        assertTrue(new MyHistoryTable().hasHistory("n1002"));
        assertEquals(1, new NewsSimpleTable().queryNewsById("n1002").hasread);
    }

    /** Rows on screen that show a picture. */
    private static int pictures(PullToRefreshListView news) {
        ListView list = news.getRefreshableView();
        int pictures = 0;
        // Only the child views laid out now are counted, not every adapter row, so the result
        // depends on what is on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View cover = list.getChildAt(i).findViewById(R.id.rl_news_cover);
            // Rows without a cover view, such as the banner row, or with the cover hidden, are not
            // counted.
            if (cover != null && cover.getVisibility() == View.VISIBLE) {
                pictures++;
            }
        }
        return pictures;
    }

    /** Turns 无图模式 on, then off, in the settings while the screen is away; the list follows each time. */
    private void toggleNoImageMode(ActivityController<?> screen, PullToRefreshListView news) {
        // Starting with at least one picture shown makes the first switch to no-image mode
        // observable.
        waitFor("pictures", () -> pictures(news) > 0);
        for (boolean noImage : new boolean[] { true, false }) {
            // The screen is paused and stopped before the setting changes, so the redraw is
            // checked after restart and resume.
            screen.pause().stop();
            start(SettingActivity.class, new Intent(app, SettingActivity.class)).findViewById(R.id.cb_no_image).performClick();
            // The preference is read back to confirm the checkbox click flipped it: true in the
            // first round, false in the second.
            assertEquals(noImage, Utils.getBooleanPreference("is_no_image_mode", false));
            screen.restart().resume();
            // The wait also needs every request answered, since a reload may still be on its way;
            // the check holds when no pictures show in no-image mode, and some show otherwise.
            waitFor("the list in the new mode", () -> repliesHandled() && (pictures(news) == 0) == noImage);
        }
    }

    /** The main screen's page, and a channel opened on its own. */
    @Test
    public void noImageModeTurnedOnAndOffRedrawsTheListEachTime() throws Exception {
        openFinance();
        toggleNoImageMode(controller, pullView);
        // The standalone ChannelActivity gets the c_fin channel row from the local table, so it
        // lists the same channel.
        ActivityController<ChannelActivity> channel = Robolectric.buildActivity(ChannelActivity.class, new Intent(app, ChannelActivity.class)
                .putExtra(ChannelActivity.CHANNEL_INFO, new ChannelTable().getChannelInfo("c_fin"))).setup();
        toggleNoImageMode(channel, channel.get().findViewById(R.id.lv_content));
        // a tap on the banner row's caption, which is no news, opens nothing
        ListView rows = ((PullToRefreshListView) channel.get().findViewById(R.id.lv_content)).getRefreshableView();
        // The queue of started activities is emptied so the null check below sees only what this
        // tap starts.
        clearStartedActivities();
        // Position getHeaderViewsCount is the first adapter row, the banner row, which holds no
        // news item.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void moreThanSixtyNewerNewsWipeTheChannelAndReloadItsNewest() throws Exception {
        openFinance();
        List<String> first = ids();
        pull(false);
        waitFor("older news", () -> ids().size() == 20);

        // A reply is built by hand and passed straight to the callback, with no news in it, so
        // only its left count matters.
        NewsListRequest reply = new NewsListRequest(page);
        reply.repSimpleNewsList = new ArrayList<>();
        // With 60 newer news left, the channel's 20 cached rows are kept.
        reply.repLeftCount = 60;
        page.onGetNewsList(reply);
        assertEquals(20, new NewsSimpleTable().getChannelSimpleNews("c_fin").getCount());

        // At 61, one past that, the channel is wiped and reloaded, so the list ends equal to the
        // first ten ids.
        reply.repLeftCount = 61;
        page.onGetNewsList(reply);
        waitFor("the newest news only", () -> ids().equals(first));
    }
}
