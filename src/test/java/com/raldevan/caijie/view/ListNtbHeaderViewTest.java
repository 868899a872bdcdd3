/*
 * Checks the 新三板 channel header on the main screen, acting as a user would. The test picks the tab
 * whose label reads 新三板 and waits until a visible ListNtbHeaderView appears anywhere under the
 * window's decor view. It then taps each of the header's six entries in order. After each tap,
 * follow gets the activity for the expected class, and the test checks that its header_title text
 * equals the string resource paired with that entry.
 */
package com.raldevan.caijie.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldevan.caijie.AppTestBase;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.channel.ntb.NtbConsultActivity;
import com.raldevan.caijie.activity.channel.ntb.NtbInvestmentActivity;
import com.raldevan.caijie.activity.channel.ntb.NtbNoticeActivity;
import com.raldevan.caijie.activity.channel.ntb.NtbOptionalActivity;
import com.raldevan.caijie.activity.channel.ntb.NtbResearchActivity;
import com.raldevan.caijie.activity.channel.ntb.NtbRoadshowActivity;
import com.raldevan.caijie.activity.main.MainActivity;

import org.junit.Test;

import apphost.Host;

/** Row 0 of the 新三板 channel page on the main screen is the way into the section. */
public class ListNtbHeaderViewTest extends AppTestBase {

    /**
     * Searches depth-first in child order and returns the first ListNtbHeaderView whose isShown is
     * true, or null if there is none. A header that is present but hidden is skipped, and its own
     * children are still searched.
     */
    private static ListNtbHeaderView find(View v) {
        if (v instanceof ListNtbHeaderView && v.isShown()) {
            return (ListNtbHeaderView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListNtbHeaderView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void headerOfTheNtbChannelOpensTheSixScreens() throws Exception {
        MainActivity main = Host.launch(app, MainActivity.class);
        LinearLayout tabs = main.findViewById(R.id.ll_radiogroup_content);
        View ntbTab = null;
        // Every child of the tab row is cast to TextView. The loop has no break, so if two tabs
        // share the label the last one wins. If no tab matches, ntbTab stays null and the click
        // below throws NullPointerException.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if ("新三板".contentEquals(((TextView) tabs.getChildAt(i)).getText())) {
                ntbTab = tabs.getChildAt(i);
            }
        }
        ntbTab.performClick();
        View root = main.getWindow().getDecorView();
        waitFor("the 新三板 header row", () -> find(root) != null);
        ListNtbHeaderView header = find(root);
        // Each row holds the entry's view id in the header, the activity class that tapping it
        // must open, and the string resource that this activity's header_title must show.
        Object[][] entries = { { R.id.tv_ntb_optional, NtbOptionalActivity.class, R.string.ntb_item_optional },
                { R.id.tv_ntb_online, NtbRoadshowActivity.class, R.string.ntb_item_online },
                { R.id.tv_ntb_consult, NtbConsultActivity.class, R.string.ntb_item_consult },
                { R.id.tv_ntb_investment, NtbInvestmentActivity.class, R.string.ntb_item_investment },
                { R.id.tv_ntb_notice, NtbNoticeActivity.class, R.string.ntb_title_notice },
                { R.id.tv_ntb_research, NtbResearchActivity.class, R.string.ntb_title_research } };
        clearStartedActivities();
        for (Object[] e : entries) {
            // For example, tapping tv_ntb_optional must lead to NtbOptionalActivity, whose
            // header_title must read app.getString(R.string.ntb_item_optional).
            header.findViewById((Integer) e[0]).performClick();
            @SuppressWarnings("unchecked")
            Activity screen = follow((Class<? extends Activity>) e[1]);
            assertEquals(app.getString((Integer) e[2]), ((TextView) screen.findViewById(R.id.header_title)).getText().toString());
        }
    }
}
