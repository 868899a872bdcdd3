/*
 * Runs one search flow end to end, starting from the main screen. A tap on a hot keyword fills the
 * field and searches. A typed search returns a first page, and a second page is fetched by calling
 * the list's pull-up listener directly. The last result opens the detail screen that matches its
 * layout. A search that names a channel offers that channel for adding, and a recommended channel
 * opens with its news. Two helpers read the beans behind the result list and the grids.
 */
package com.raldevan.caijie.activity.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldevan.caijie.AppTestBase;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.channel.ChannelActivity;
import com.raldevan.caijie.activity.channel.NewsDetailActivity;
import com.raldevan.caijie.activity.channel.VideoDetailActivity;
import com.raldevan.caijie.activity.main.MainActivity;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.database.ChannelTable;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import apphost.Host;

/** Search from the main screen. */
public class SearchActivityTest extends AppTestBase {

    /**
     * getCount and getItemAtPosition include header and footer positions; keeping only
     * NewsSimpleInfo items skips those and any other non-news entries.
     */
    private static List<NewsSimpleInfo> rows(PullToRefreshListView view) {
        ListView list = view.getRefreshableView();
        List<NewsSimpleInfo> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof NewsSimpleInfo) {
                rows.add((NewsSimpleInfo) list.getItemAtPosition(i));
            }
        }
        return rows;
    }

    /**
     * Returns the grid adapter's raw items in order, so a hot keyword can be looked up by its
     * string and tapped at its index.
     */
    private static List<Object> items(GridView grid) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            items.add(grid.getAdapter().getItem(i));
        }
        return items;
    }

    @Test
    public void searchShowsHotWordsFindsAndPagesNewsOpensOneAndAddsAChannel() throws Exception {
        MainActivity main = Host.launch(app, MainActivity.class);
        main.findViewById(R.id.tv_search).performClick();
        SearchActivity search = follow(SearchActivity.class);
        PullToRefreshListView results = search.findViewById(R.id.lv_content);
        EditText field = search.findViewById(R.id.et_search);

        GridView hot = search.findViewById(R.id.gv_hot_search);
        waitFor("the hot keywords", () -> items(hot).contains("新三板"));
        hot.performItemClick(null, items(hot).indexOf("新三板"), 0);
        assertEquals("新三板", field.getText().toString());
        // The hot keyword runs a search by itself, with no tap on the search button.
        waitFor("the results", () -> rows(results).size() == 2);

        field.setText("市场");
        search.findViewById(R.id.tv_search).performClick();
        // The first page holds 10 of the 28 matches that the count label reports.
        waitFor("the first page", () -> rows(results).size() == 10);
        assertEquals(String.format(search.getString(R.string.search_count), 28), ((TextView) search.findViewById(R.id.tv_remind)).getText().toString());
        // The listener is held in a private field of the pull-to-refresh view. Calling it stands
        // in for a pull-up gesture and loads the next page, so the list grows to 20 rows.
        PullToRefreshBase.OnRefreshListener<ListView> pullUp = ReflectionHelpers.getField(results, "mOnRefreshListener");
        pullUp.onRefresh(results);
        waitFor("the second page", () -> rows(results).size() == 20);
        NewsSimpleInfo last = rows(results).get(19);
        ListView list = results.getRefreshableView();
        // Count includes footer positions, so the last data row is at count minus 1 minus the
        // footer count. For example, with 21 positions and one footer, it is position 19.
        list.performItemClick(null, list.getCount() - 1 - list.getFooterViewsCount(), 0);
        Intent detail = shadowOf(app).getNextStartedActivity();
        // A result with layout 3 opens the video screen; any other layout opens the article
        // screen.
        assertEquals((last.layout == 3 ? VideoDetailActivity.class : NewsDetailActivity.class).getName(), detail.getComponent().getClassName());
        assertEquals(last.newsId, detail.getStringExtra("news_id"));

        // a search that names a channel offers it; a tap adds it to my channels
        field.setText("科技");
        search.findViewById(R.id.tv_search).performClick();
        waitFor("the channel offer", () -> search.findViewById(R.id.ll_channel_name).getVisibility() == View.VISIBLE);
        search.findViewById(R.id.tv_channel_name).performClick();
        assertEquals(String.format(search.getString(R.string.channel_is_add), "科技"), lastToast());
        // The tap marks c_tech as one of my channels in the channel table.
        assertEquals(1, new ChannelTable().getChannelInfo("c_tech").isMine);

        // a recommended channel opens with its news
        GridView recommended = search.findViewById(R.id.gv_recommend);
        recommended.performItemClick(null, 2, 0); // 房产
        ChannelActivity channel = follow(ChannelActivity.class);
        assertEquals("房产", ((TextView) channel.findViewById(R.id.header_title)).getText().toString());
        // The channel screen loads its own news after opening.
        waitFor("the channel's news", () -> rows(channel.findViewById(R.id.lv_content)).size() == 3);
    }
}
