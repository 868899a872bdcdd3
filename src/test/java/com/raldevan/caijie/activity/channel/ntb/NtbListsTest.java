/*
 * Exercises the notice and research-report lists and the detail screens behind them against the
 * stub server. openNotices() starts the notice list, item() builds a list row from server-shaped
 * JSON, and openDetail() starts a detail screen with such a row in the "news_simple_info" extra.
 * The tests cover order, pulling down for newer rows and up for older ones, the rule that more
 * than 60 newer rows means a stale cache, literal insertion of notice text into the page, and the
 * table each detail screen reads and writes. List contents are read through Ntb.ids and awaited
 * with waitFor, because replies arrive asynchronously.
 */
package com.raldevan.caijie.activity.channel.ntb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.webkit.WebView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldevan.caijie.AppTestBase;
import com.raldevan.caijie.R;
import com.raldevan.caijie.bean.NewsDetailInfo;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.database.EquityDetailTable;
import com.raldevan.caijie.database.NewsSimpleTable;
import com.raldevan.caijie.database.NoticeDetailTable;
import com.raldevan.caijie.database.NoticeSimpleTable;
import com.raldevan.caijie.database.PoliciesDetailTable;
import com.raldevan.caijie.database.RequiredDetailTable;
import com.raldevan.caijie.database.base.BaseDetailTable;
import com.raldevan.caijie.database.base.CJDatabaseHelper;
import com.raldevan.caijie.request.threeboard.GetNoticeListRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Notices and research reports: the lists, their detail screens, and the rules of lists and detail caches. */
public class NtbListsTest extends AppTestBase {

    /**
     * The seven notices the stub server serves, newest first. Tests compare whole lists with this
     * or one of its prefixes.
     */
    static final List<String> NOTICES = Arrays.asList("gg2001", "gg2002", "gg2003", "gg2004", "gg2005", "gg2006", "gg2007");

    private PullToRefreshListView openNotices() {
        NtbNoticeActivity screen = start(NtbNoticeActivity.class, new Intent(app, NtbNoticeActivity.class));
        return screen.findViewById(R.id.lv_content);
    }

    /** A list row as the server sends it, published at the given time. */
    private static NewsSimpleInfo item(String id, long time) throws JSONException {
        return NewsSimpleInfo.createFromJson(new JSONObject().put("fInfoId", id).put("fTitle", id).put("fPublishDate", time));
    }

    private <T extends BaseNewsDetailActivity> WebView openDetail(Class<T> screen, String id) throws JSONException {
        // The row carries only an id and time 0, so the screen must take the rest from its detail
        // table or fetch it.
        T detail = start(screen, new Intent(app, screen).putExtra("news_simple_info", item(id, 0)));
        return detail.findViewById(R.id.wv_news_info);
    }

    @Test
    public void noticesListAndOpenAsTheNoticeTemplate() {
        PullToRefreshListView list = openNotices();
        waitFor("the notices, newest first", () -> NOTICES.equals(Ntb.ids(list)));
        // the stored notices are not announced to the news lists
        assertTrue(shadowOf(app.getContentResolver()).getNotifiedUris().stream()
                .noneMatch(n -> n.uri.toString().startsWith(NewsSimpleTable.CONTENT_URI.toString())));
        Ntb.tapRow(list, 0);
        WebView web = follow(NoticeDetailActivity.class).findViewById(R.id.wv_news_info);
        // The title goes into an h1, and the attachment link is built from the server base in the
        // "caijie.server" property plus /files/doc/<id>.pdf.
        waitFor("the notice page", () -> Ntb.html(web).contains("<h1>华科智能：年度报告摘要</h1>"));
        assertTrue(Ntb.html(web).contains("<a href=\"" + System.getProperty("caijie.server") + "/files/doc/gg2001.pdf\">"));
        ListView rows = list.getRefreshableView();
        // Position getHeaderViewsCount() is the first data row, because header views occupy the
        // positions before it; hasread becomes 1 once the row has been opened.
        waitFor("the row shown as read", () -> ((NewsSimpleInfo) rows.getItemAtPosition(rows.getHeaderViewsCount())).hasread == 1);
    }

    @Test
    public void noticeTextGoesIntoThePageLiterally() throws Exception {
        // The title contains "$" followed by digits, and the value contains a backslash followed
        // by a digit. Both have special meaning in regular-expression replacement text, and the
        // page must show them unchanged.
        new NoticeDetailTable().insert(NewsDetailInfo.createFromJson(new JSONObject().put("fInfoId", "gg2004")
                .put("fTitle", "募集US$5,000万元").put("fValue", "见附件\\1")));
        WebView web = openDetail(NoticeDetailActivity.class, "gg2004");
        waitFor("the notice page", () -> Ntb.html(web).contains("<h1>募集US$5,000万元</h1>") && Ntb.html(web).contains("见附件\\1"));
    }

    @Test
    public void researchReportsListAndOpen() {
        NtbResearchActivity screen = start(NtbResearchActivity.class, new Intent(app, NtbResearchActivity.class));
        PullToRefreshListView list = screen.findViewById(R.id.lv_content);
        waitFor("the reports", () -> Arrays.asList("yb2101", "yb2102", "yb2103", "yb2104", "yb2105").equals(Ntb.ids(list)));
        // Index 2 is the third report in the list.
        Ntb.tapRow(list, 2);
        WebView web = follow(ResearchDetailActivity.class).findViewById(R.id.wv_news_info);
        waitFor("the report page", () -> Ntb.html(web).contains("蓝海软件首次覆盖：行业软件细分领域领先者"));
    }

    @Test
    public void pullDownPutsNewerRowsFirstAndPullUpAppendsOlderOnes() {
        // The first opening stores all seven notices in the cache.
        PullToRefreshListView first = openNotices();
        waitFor("the notices", () -> Ntb.ids(first).size() == 7);
        // the cache holds only gg2003..gg2005
        CJDatabaseHelper.instance().getWritableDatabase().delete(NoticeSimpleTable.TABLE_NAME,
                "news_id in (?,?,?,?)", new String[] { "gg2001", "gg2002", "gg2006", "gg2007" });
        PullToRefreshListView list = openNotices(); // opening pulls down from the first cached row
        // Pulling down from gg2003 brings gg2001 and gg2002 above it, so the first five are shown.
        waitFor("the newer notices on top", () -> NOTICES.subList(0, 5).equals(Ntb.ids(list)));
        // Pulling up (false) appends gg2006 and gg2007 below gg2005.
        Ntb.pull(list, false);
        waitFor("the older notices below", () -> NOTICES.equals(Ntb.ids(list)));
    }

    @Test
    public void moreThan60NewerLeftWipesTheCacheAndReloadsTheNewestPage() throws Exception {
        NoticeSimpleTable table = new NoticeSimpleTable();
        // A cached notice with time 1 adds an eighth row to the seven from the server.
        table.insert(item("gg1999", 1));
        NtbNoticeActivity screen = start(NtbNoticeActivity.class, new Intent(app, NtbNoticeActivity.class));
        PullToRefreshListView list = screen.findViewById(R.id.lv_content);
        waitFor("the notices", () -> Ntb.ids(list).size() == 8);

        // The reply is handed to the screen directly, so the test sets the count of newer rows
        // left on the server.
        GetNoticeListRequest reply = new GetNoticeListRequest(screen);
        reply.repSimpleNewsList = new ArrayList<>(Arrays.asList(item("gg1998", 2)));
        reply.repLeftCount = 60; // kept: the page is added
        screen.onGetNoticeList(reply);
        waitFor("the page added", () -> Ntb.ids(list).size() == 9);

        reply.repLeftCount = 61; // the cache is too old: wiped, the newest page asked for again
        screen.onGetNoticeList(reply);
        // After the wipe only the server's newest page remains: both gg1999 and gg1998 are gone.
        waitFor("the cache reloaded", () -> NOTICES.equals(Ntb.ids(list)));
    }

    @Test
    public void detailScreensKeepTheirDetailInTheirOwnTable() throws Exception {
        // Each entry holds the detail screen, its detail table, that table's name, an id stored
        // before opening, and an id the screen must fetch. Notices and reports share
        // noticedetail_table.
        Object[][] screens = { { NoticeDetailActivity.class, new NoticeDetailTable(), "noticedetail_table", "gg2002", "gg2003" },
                { ResearchDetailActivity.class, new NoticeDetailTable(), "noticedetail_table", "yb2102", "yb2103" },
                { RequiredDetailActivity.class, new RequiredDetailTable(), "requireddetail_table", "yy2202", "yy2203" },
                { EquityDetailActivity.class, new EquityDetailTable(), "equitysdetail_table", "gq2302", "gq2303" },
                { PoliciesDetailActivity.class, new PoliciesDetailTable(), "ploiciesdetail_table", "zc2402", "zc2403" } };
        List<WebView> cachedPages = new ArrayList<>();
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends BaseNewsDetailActivity> screen = (Class<? extends BaseNewsDetailActivity>) s[0];
            String cached = (String) s[3], fetched = (String) s[4];
            ((BaseDetailTable) s[1]).insert(NewsDetailInfo.createFromJson(new JSONObject().put("fInfoId", cached).put("fTitle", "缓存的" + cached)));
            WebView web = openDetail(screen, cached);
            waitFor("the cached page of " + cached, () -> Ntb.html(web).contains("缓存的" + cached));
            cachedPages.add(web);

            WebView page = openDetail(screen, fetched);
            // Waiting for every reply to be handled ensures the fetched detail has been written
            // before the rows are counted; exactly one row means it was stored and not duplicated.
            waitFor("the fetched page of " + fetched, () -> !Ntb.html(page).isEmpty() && repliesHandled());
            assertEquals(fetched + " stored once in " + s[2], 1, DatabaseUtils.queryNumEntries(CJDatabaseHelper.instance().getReadableDatabase(),
                    (String) s[2], "news_id=?", new String[] { fetched }));
        }
        for (int i = 0; i < screens.length; i++) { // none of them asked the server for a detail it had
            // This check runs only after every later screen's replies were handled, so a cached
            // page replaced by a fetched one would fail here.
            assertTrue(Ntb.html(cachedPages.get(i)).contains("缓存的" + screens[i][3]));
        }
    }
}
