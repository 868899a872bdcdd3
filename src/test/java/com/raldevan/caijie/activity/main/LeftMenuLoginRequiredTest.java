/*
 * Checks that the drawer's comment, favorite and subscribe entries start LoginActivity and toast
 * the need_login text while no one is logged in, and open their own screens once login() has run.
 * The logo row leads to LoginActivity before login and to AccountActivity after it, while the
 * message entry opens MyMessageActivity without a login. The same MainActivity is used throughout,
 * so each click has to see the login state as it is at that moment.
 */
package com.raldevan.caijie.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.raldevan.caijie.AppTestBase;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.login.AccountActivity;
import com.raldevan.caijie.activity.login.LoginActivity;
import com.raldevan.caijie.activity.mine.MyCommentActivity;
import com.raldevan.caijie.activity.mine.MyFavoriteActivity;
import com.raldevan.caijie.activity.mine.MyMessageActivity;
import com.raldevan.caijie.activity.mine.MySubscribeActivity;

import org.junit.Test;

import apphost.Host;

/** The drawer's entries that need a login open the login screen until the user has logged in. */
public class LeftMenuLoginRequiredTest extends AppTestBase {

    /**
     * Clicks one drawer view and returns the class name of the activity that the click started.
     * The queue of started activities is cleared first, so an earlier start is not read in its
     * place.
     */
    private String opens(MainActivity main, int entry) {
        clearStartedActivities();
        main.findViewById(entry).performClick();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loginRequiredEntriesOpenLoginUntilLoggedIn() throws Exception {
        MainActivity main = Host.launch(app, MainActivity.class);
        // These three entries must also show the need_login toast. The logo row is checked after
        // the loop and only for the screen it opens.
        int[] guarded = { R.id.tv_lm_comment, R.id.tv_lm_favorite, R.id.tv_lm_subscribe };
        for (int entry : guarded) {
            assertEquals(LoginActivity.class.getName(), opens(main, entry));
            assertEquals(app.getString(R.string.need_login), lastToast());
        }
        assertEquals(LoginActivity.class.getName(), opens(main, R.id.rl_lm_logo));
        assertEquals(MyMessageActivity.class.getName(), opens(main, R.id.tv_lm_message));

        // No relaunch follows: the drawer that sent every guarded entry to login must now route
        // the same clicks elsewhere.
        login();
        assertEquals(MyCommentActivity.class.getName(), opens(main, R.id.tv_lm_comment));
        assertEquals(MyFavoriteActivity.class.getName(), opens(main, R.id.tv_lm_favorite));
        assertEquals(MySubscribeActivity.class.getName(), opens(main, R.id.tv_lm_subscribe));
        assertEquals(AccountActivity.class.getName(), opens(main, R.id.rl_lm_logo));
    }
}
