/*
 * Opens the investment screen and walks through its three tabs, which share one list view. For
 * each tab it clicks the tab, waits for that tab's four ids in order, taps the first row, and
 * checks that the detail screen it launches renders a known title. Afterwards it checks which
 * table the equity rows were stored in.
 */
package com.raldevan.caijie.activity.channel.ntb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldevan.caijie.AppTestBase;
import com.raldevan.caijie.R;
import com.raldevan.caijie.database.EquitySimpleTable;
import com.raldevan.caijie.database.NewsSimpleTable;

import org.junit.Test;

import java.util.Arrays;

/** The three investment tabs list their items and open them. */
public class NtbInvestmentActivityTest extends AppTestBase {

    @Test
    public void eachTabListsAndOpensItsItems() {
        NtbInvestmentActivity screen = start(NtbInvestmentActivity.class, new Intent(app, NtbInvestmentActivity.class));
        PullToRefreshListView list = screen.findViewById(R.id.lv_content);
        // Each entry holds the tab's view id, the detail activity its first row opens, the ids
        // expected in order, and text from the first item's page.
        Object[][] tabs = { { R.id.tv_tab1, RequiredDetailActivity.class, Arrays.asList("yy2201", "yy2202", "yy2203", "yy2204"), "安泰材料：收购要约报告书摘要" },
                { R.id.tv_tab2, EquityDetailActivity.class, Arrays.asList("gq2301", "gq2302", "gq2303", "gq2304"), "区域性股权市场服务中小企业融资情况综述" },
                { R.id.tv_tab3, PoliciesDetailActivity.class, Arrays.asList("zc2401", "zc2402", "zc2403", "zc2404"), "挂牌公司信息披露规则修订要点" } };
        for (Object[] tab : tabs) {
            screen.findViewById((Integer) tab[0]).performClick();
            // All tabs fill the same list, so waiting for the exact id list also shows the
            // previous tab's rows were replaced.
            waitFor("the rows of tab " + tab[2], () -> tab[2].equals(Ntb.ids(list)));
            Ntb.tapRow(list, 0);
            @SuppressWarnings("unchecked")
            Activity detail = follow((Class<? extends Activity>) tab[1]);
            WebView web = detail.findViewById(R.id.wv_news_info);
            waitFor("the page of " + tab[3], () -> Ntb.html(web).contains((String) tab[3]));
        }
        // equity rows are kept in their own table
        assertEquals(4, new EquitySimpleTable().getSimpleNewsCursor().getCount());
        assertNull(new NewsSimpleTable().getNewsInfo("gq2301"));
    }
}
