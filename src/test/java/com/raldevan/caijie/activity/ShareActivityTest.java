/*
 * Drives the share sheet from an article and from the settings screen, acting as the device for
 * every screen the app starts. Each started activity is taken from the queue of started intents,
 * built with its controller, and kept so the @After step can pause, stop and destroy it. For each
 * share button the tests check that the sheet got the article, or none from settings, that it
 * finishes, and that the latest toast is errcode_success. Answers come back in three ways: a
 * WXEntryActivity start, a new intent to an existing screen, or a later call that is awaited with
 * waitFor.
 */
package com.raldevan.caijie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldevan.caijie.AppTestBase;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.channel.NewsDetailActivity;
import com.raldevan.caijie.activity.setting.SettingActivity;
import com.raldevan.caijie.bean.NewsDetailInfo;
import com.raldevan.caijie.database.NewsDetailTable;
import com.raldevan.caijie.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The share sheet through the WeChat, Weibo and QQ stand-ins and the app's callbacks. */
public class ShareActivityTest extends AppTestBase {

    /**
     * Controllers built during one test, in build order; destroyActivities tears each of them down
     * after the test.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();

    /** Builds the activity the app started last and keeps its controller, to act as the device for it. */
    private <T extends Activity> ActivityController<T> follows(Class<T> type) {
        // The start may be recorded after the click returns, so it is awaited first;
        // getNextStartedActivity then removes it, so the next call sees the next start.
        waitFor(type.getSimpleName() + " to be started", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails at once if the app started some other screen than the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        built.add(controller);
        return controller;
    }

    /** The device destroys what was finished; the sheet's WeChat listener goes with it. */
    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : built) {
            controller.pause().stop().destroy();
        }
    }

    private ActivityController<ShareActivity> sheet(View shareButton) {
        shareButton.performClick();
        ActivityController<ShareActivity> sheet = follows(ShareActivity.class);
        // The click returns before the sheet is shown, so its buttons are used only once
        // ll_share_view is visible.
        waitFor("the sheet to slide up", () -> sheet.get().findViewById(R.id.ll_share_view).getVisibility() == View.VISIBLE);
        return sheet;
    }

    @Test
    public void anArticleIsSharedThroughEachStandIn() {
        // Built with a kept controller rather than start(), so a new intent can be handed to it at
        // the end of the test.
        ActivityController<NewsDetailActivity> controller = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent(app, NewsDetailActivity.class).putExtra("news_id", "n1001")).setup();
        built.add(controller);
        NewsDetailActivity detail = controller.get();
        // The article is ready once its row is in the local NewsDetailTable.
        waitFor("the article", () -> new NewsDetailTable().getNewsDetailInfo("n1001") != null);
        String success = detail.getString(R.string.errcode_success);

        // Each wx button gets a fresh sheet, because the previous sheet finishes after sharing.
        for (int button : new int[] { R.id.tv_share_wx, R.id.tv_share_wx1 }) {
            ShareActivity sheet = sheet(detail.findViewById(R.id.ib_share)).get();
            NewsDetailInfo shared = (NewsDetailInfo) sheet.getIntent().getSerializableExtra(ShareActivity.NEWS_DETAIL_INFO);
            assertEquals("n1001", shared.newsId);
            sheet.findViewById(button).performClick();
            // Building WXEntryActivity is what delivers the answer here; the finish and the toast
            // are checked only after it.
            follows(WXEntryActivity.class);
            assertTrue(sheet.isFinishing());
            assertEquals(success, lastToast());
        }
        // Weibo answers by starting the sheet again (single top): the device hands it over as a new intent
        ActivityController<ShareActivity> weibo = sheet(detail.findViewById(R.id.ib_share));
        weibo.get().findViewById(R.id.tv_share_wb).performClick();
        // No wait is used: the answering start must already be recorded when performClick returns.
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), answer.getComponent().getClassName());
        // newIntent hands the answer to the sheet already built, instead of building a second one.
        weibo.newIntent(answer);
        assertTrue(weibo.get().isFinishing());
        assertEquals(success, lastToast());
        // QQ answers through the listener
        ShareActivity qq = sheet(detail.findViewById(R.id.ib_share)).get();
        qq.findViewById(R.id.tv_share_qq).performClick();
        // This answer arrives later, so the finish is awaited rather than asserted at once.
        waitFor("QQ's answer", qq::isFinishing);
        assertEquals(success, lastToast());

        // the article's own Weibo button: the answer comes back to the article
        HeaderViewListAdapter rows = (HeaderViewListAdapter) ((PullToRefreshListView) detail.findViewById(R.id.listview)).getRefreshableView().getAdapter();
        // Row 0 of the wrapped adapter holds btn_blot; its answer starts NewsDetailActivity again,
        // and that intent goes to the same controller.
        rows.getWrappedAdapter().getView(0, null, null).findViewById(R.id.btn_blot).performClick();
        answer = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), answer.getComponent().getClassName());
        controller.newIntent(answer);
        assertEquals(success, lastToast());
    }

    @Test
    public void theAppIsSharedFromSettings() {
        // start() keeps no controller, so only the sheet built through follows is torn down after
        // this test.
        SettingActivity settings = start(SettingActivity.class, new Intent(app, SettingActivity.class));
        ShareActivity sheet = sheet(settings.findViewById(R.id.tv_share_friend)).get();
        // Sharing from settings carries no article, so the NEWS_DETAIL_INFO extra is absent.
        assertNull(sheet.getIntent().getSerializableExtra(ShareActivity.NEWS_DETAIL_INFO));
        sheet.findViewById(R.id.tv_share_wx1).performClick();
        follows(WXEntryActivity.class);
        assertTrue(sheet.isFinishing());
        assertEquals(settings.getString(R.string.errcode_success), lastToast());
    }
}
