/*
 * Drives MainActivity under Robolectric through its drawer, its back key, channel management and
 * stock dictionary sync, and checks the results in views, preferences and tables. manageChannels
 * runs the round trip to ModifyChannelActivity in the same order Android uses: click, pause and
 * stop Main, let the user act, restart, deliver the result, resume. The preference keys read here
 * (need_save_channel, get_my_channel_time, get_all_stock_time, need_get_all_stock) are how the
 * tests tell whether a save or a sync has finished.
 */
package com.raldevan.caijie.activity.main;

import static com.raldevan.caijie.activity.main.StartActivityTest.DEFAULT_TABS;
import static com.raldevan.caijie.activity.main.StartActivityTest.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldevan.caijie.AppTestBase;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.channel.ModifyChannelActivity;
import com.raldevan.caijie.bean.ChannelInfo;
import com.raldevan.caijie.database.StockInfoTable;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestManager;
import com.raldevan.caijie.request.config.GetConfigRequest;
import com.raldevan.caijie.utils.Utils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Main screen and drawer, channel management, stock dictionary sync. */
public class MainActivityTest extends AppTestBase {

    /**
     * Only an ACTION_DOWN event is dispatched, so MainActivity must act on the key press itself.
     */
    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void tap(ListView list, int position) {
        // The row view comes from the adapter and the position is also passed as the id, so the
        // click listener receives the same values a real tap would give it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Opens ModifyChannelActivity from the tab bar, lets the user act on it, and returns to Main as Android does. */
    private void manageChannels(ActivityController<MainActivity> controller, Consumer<ModifyChannelActivity> user) {
        MainActivity main = controller.get();
        main.findViewById(R.id.iv_more_columns).performClick();
        // Peeking leaves the intent in the queue for follow. The peeked intent is kept because
        // receiveResult needs the request it answers.
        Intent request = shadowOf(app).peekNextStartedActivity();
        ModifyChannelActivity modify = follow(ModifyChannelActivity.class);
        // Main is paused and stopped before the user acts, as it would be while another activity
        // covers it.
        controller.pause().stop();
        user.accept(modify);
        // The user's actions must finish ModifyChannelActivity, or there would be no result to
        // deliver.
        assertTrue(modify.isFinishing());
        controller.restart();
        // The result reaches Main after restart and before resume, the order in which Android
        // calls onActivityResult.
        shadowOf(main).receiveResult(request, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        controller.resume();
    }

    @Test
    public void drawerOpensFromTheMenuButtonAndBackTwiceExits() {
        ActivityController<MainActivity> controller = launchMain();
        MainActivity main = controller.get();
        main.findViewById(R.id.tv_menu).performClick();
        assertTrue(main.mSideDrawer.isMenuShowing());
        // With no login, the drawer's login line shows the login prompt text.
        assertEquals(main.getString(R.string.l_m_login_now), ((TextView) main.findViewById(R.id.tv_lm_login)).getText().toString());

        main.findViewById(R.id.cb_lm_night).performClick();
        assertTrue(Utils.getBooleanPreference("is_night_mode", false));

        // channel management from the drawer: its result closes the drawer
        main.findViewById(R.id.tv_lm_channel).performClick();
        Intent request = shadowOf(app).peekNextStartedActivity();
        ModifyChannelActivity modify = follow(ModifyChannelActivity.class);
        // Here the result is delivered without pausing Main, and it only has to close the drawer.
        modify.onBackPressed();
        shadowOf(main).receiveResult(request, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        assertFalse(main.mSideDrawer.isMenuShowing());

        main.findViewById(R.id.tv_menu).performClick();
        back(main); // closes the drawer
        assertFalse(main.mSideDrawer.isMenuShowing());
        // With the drawer closed, the first back press only shows the exit toast. Only a second
        // press finishes Main.
        back(main);
        assertEquals(main.getString(R.string.pressed_again_exit), lastToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    /**
     * Asks the server's config for its my-channel time. The one-slot array lets the listener write
     * the answer. 0 means no reply yet, and -1 marks a request error, which then fails the
     * comparison in the caller.
     */
    private long serverMyChannelTime() {
        long[] time = { 0 };
        RequestManager.getInstance().sendRequest(new GetConfigRequest(new GetConfigRequest.OnGetConfigListener() {
            public void onGetConfig(GetConfigRequest request) {
                time[0] = request.repMyChannelUpdateTime;
            }

            public void onRequestError(RequestBase request) {
                time[0] = -1;
            }
        }));
        waitFor("the config", () -> time[0] != 0);
        return time[0];
    }

    @Test
    public void changedChannelListRebuildsTheTabsAndReachesTheServer() {
        // The login is needed for the changed list to be sent to the server.
        login();
        ActivityController<MainActivity> controller = launchMain();
        long before = Utils.getLongPreference("get_my_channel_time", -1);
        manageChannels(controller, modify -> {
            // The five default tabs take positions 0 to 4, so the added channel lands at position
            // 5, which the next tap selects.
            tap(modify.findViewById(R.id.lv_other_channel), 0); // 股市 joins my channels at the end
            tap(modify.findViewById(R.id.lv_my_channel), 5); // and is picked
        });

        MainActivity main = controller.get();
        List<String> expected = new ArrayList<>(DEFAULT_TABS);
        expected.add("股市");
        assertEquals(expected, tabs(main));
        ViewPager pager = main.findViewById(R.id.vp_fragment_content);
        assertEquals(5, pager.getCurrentItem());
        // The page at 5 is expected to be the fragment on screen, since it must be resumed and
        // carry the chosen channel.
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(5);
        assertEquals("股市", ((ChannelInfo) page.getArguments().getSerializable("channel_info")).name);
        assertTrue(page.isResumed());

        // need_save_channel turns false once the list is saved. The local my-channel time must
        // then change and equal the time the server reports.
        waitFor("the saved list", () -> !Utils.getBooleanPreference("need_save_channel", true));
        long saved = Utils.getLongPreference("get_my_channel_time", -1);
        assertNotEquals(before, saved);
        assertEquals(saved, serverMyChannelTime());
    }

    @Test
    public void channelChangeOfAnAnonymousUserStaysOnTheDevice() {
        ActivityController<MainActivity> controller = launchMain();
        manageChannels(controller, modify -> {
            // Position 1 of the other channels, after 股市 at 0.
            tap(modify.findViewById(R.id.lv_other_channel), 1); // 科技
            modify.onBackPressed();
        });
        List<String> expected = new ArrayList<>(DEFAULT_TABS);
        expected.add("科技");
        assertEquals(expected, tabs(controller.get()));
        // the rebuilt page asks for its news after the list was saved (or not): wait for that reply
        ViewPager pager = controller.get().findViewById(R.id.vp_fragment_content);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        // tv_remind becoming visible marks the page's news reply. By then any save attempt has
        // run, so the checks below see its outcome.
        waitFor("the page's news", () -> page.findViewById(R.id.tv_remind).getVisibility() == View.VISIBLE);
        assertNull("no login screen", shadowOf(app).getNextStartedActivity());
        // need_save_channel stays true: without a login the save is left pending and no login
        // screen is opened.
        assertTrue(Utils.getBooleanPreference("need_save_channel", false));
    }

    @Test
    public void freshStartSyncsTheStockDictionaryAndAMovedOneReplacesIt() {
        launchMain();
        waitFor("the stock dictionary", () -> new StockInfoTable().getStockInfo("830101") != null);
        assertEquals("华科智能", new StockInfoTable().getStockInfo("830101").name);
        // need_get_all_stock goes false once the dictionary is stored.
        assertFalse(Utils.getBooleanPreference("need_get_all_stock", true));

        // A stored time of 1 no longer matches the server's time, so the next launch fetches the
        // dictionary again.
        Utils.setLongPreferences("get_all_stock_time", 1); // the server's dictionary moved since
        launchMain();
        waitFor("the second sync", () -> Utils.getLongPreference("get_all_stock_time", 1) != 1);
        // A single match after the second sync shows that the new dictionary replaced the old rows
        // instead of adding to them.
        assertEquals(1, new StockInfoTable().queryStockByKey("830101").size());
    }
}
