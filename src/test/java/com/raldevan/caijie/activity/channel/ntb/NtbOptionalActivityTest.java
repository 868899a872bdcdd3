/*
 * Tests the my-stocks screens: adding a stock by search, seeing its news, removing it, and paging
 * each tab. next() builds the activity from the last started intent and returns its controller, so
 * a test can stop a screen, pass through others, and restart it the way a user returns.
 * stockRows() and tapOperation() read and click rows through the adapter. setStock() changes the
 * logged-in user's stocks on the server with the app's own SetStockListRequest, and its callback
 * sets a flag that waitFor polls.
 */
package com.raldevan.caijie.activity.channel.ntb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldevan.caijie.AppTestBase;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.channel.NewsDetailActivity;
import com.raldevan.caijie.activity.main.MainActivity;
import com.raldevan.caijie.database.StockInfoTable;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestManager;
import com.raldevan.caijie.request.stock.SetStockListRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apphost.Host;

/** My stocks: adding by search, removing, and the news, notices and reports of my stocks. */
public class NtbOptionalActivityTest extends AppTestBase {

    /** Like follow(), but keeps the controller, so that the screen can be left and come back to. */
    private <T extends Activity> ActivityController<T> next(Class<T> screen) {
        // Peeking leaves the intent in place until it exists; getNextStartedActivity then consumes
        // it, and its class must be the one asked for.
        waitFor(screen.getSimpleName(), () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the screen through create, start, resume and visible.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static List<String> stockRows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Asks the adapter for a new view of each position instead of reading the list's
            // children, so rows count even if the list has not laid them out.
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_stock_name)).getText().toString());
        }
        return rows;
    }

    private static void tapOperation(ListView list, int row) {
        // The same row button adds a stock on the search screen and removes it on the manage
        // screen, as the toasts below show.
        list.getAdapter().getView(row, null, list).findViewById(R.id.ib_operation).performClick();
    }

    /** Adds or removes a stock of the logged-in user on the server, with the app's own request. */
    private static void setStock(String code, boolean add) {
        // A one-element array lets the anonymous listener set a flag the waiting lambda can read.
        // An error reply fails the test with the server's errorString.
        boolean[] done = { false };
        SetStockListRequest request = new SetStockListRequest(new SetStockListRequest.OnSetStockListListener() {
            @Override
            public void onRequestError(RequestBase r) {
                throw new AssertionError(r.errorString);
            }

            @Override
            public void onSetStockList(SetStockListRequest r) {
                done[0] = true;
            }
        });
        request.reqUserId = CJApplication.getLoginUserId();
        request.reqStockCode = code;
        // 1 adds the stock and 0 removes it.
        request.reqOpt = add ? 1 : 0;
        RequestManager.getInstance().sendRequest(request);
        waitFor("stock " + code + " set", () -> done[0]);
    }

    @Test
    public void aUserWithoutStocksAddsOneBySearchSeesItsNewsAndRemovesIt() throws Exception {
        Host.launch(app, MainActivity.class); // the app's start syncs the stock dictionary
        // Searching by name below needs the dictionary, so the test waits until stock 830109 has
        // been stored.
        waitFor("the stock dictionary", () -> new StockInfoTable().getStockInfo("830109") != null);
        // This user has no stocks, so the stocks screen shows the tv_add prompt.
        login("13800000003", PASSWORD);
        ActivityController<NtbOptionalActivity> optional = Robolectric.buildActivity(NtbOptionalActivity.class,
                new Intent(app, NtbOptionalActivity.class)).setup();
        View add = optional.get().findViewById(R.id.tv_add);
        waitFor("the add prompt", () -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        // Stopping the screen without destroying it lets the controller restart it later, as a
        // return from the next screen.
        optional.pause().stop();
        ActivityController<OptionalManageActivity> manage = next(OptionalManageActivity.class);
        waitFor("my (no) stocks", AppTestBase::repliesHandled);
        // The manage screen's right button opens the search screen.
        manage.get().findViewById(R.id.right_btn).performClick();
        manage.pause().stop();

        AddOptionalActivity search = next(AddOptionalActivity.class).get();
        ListView results = search.findViewById(R.id.lv_content);
        ((EditText) search.findViewById(R.id.et_search)).setText("华科");
        search.findViewById(R.id.tv_search).performClick();
        // Searching "华科" yields one row; tapping its button adds the stock and shows a toast
        // naming it.
        assertEquals(Arrays.asList("华科智能"), stockRows(results));
        tapOperation(results, 0);
        waitFor("the add toast", () -> "已添加自选股：华科智能".equals(lastToast()));
        // Cancel hides the results list.
        search.findViewById(R.id.ib_cancel).performClick();
        assertEquals(View.GONE, results.getVisibility());
        ((EditText) search.findViewById(R.id.et_search)).setText("4301");
        search.findViewById(R.id.tv_search).performClick();
        assertEquals(View.VISIBLE, results.getVisibility()); // a later search shows its results again
        assertEquals(Arrays.asList("安泰材料", "鼎新教育"), stockRows(results));
        search.findViewById(R.id.tv_back).performClick();

        // Restarting the manage screen makes it show the stock just added.
        manage.restart().start().resume();
        ListView mine = manage.get().findViewById(R.id.lv_content);
        waitFor("my stock in the manage list", () -> Arrays.asList("华科智能").equals(stockRows(mine)));
        manage.get().findViewById(R.id.left_btn).performClick();
        optional.restart().start().resume();
        PullToRefreshListView news = optional.get().findViewById(R.id.lv_content);
        // A pull-down loads the news of the new stock, and the add prompt is hidden once the user
        // has a stock.
        Ntb.pull(news, true);
        waitFor("the news of my stock", () -> Arrays.asList("n1034", "n1042").equals(Ntb.ids(news)));
        assertEquals(View.GONE, add.getVisibility());
        Ntb.tapRow(news, 0);
        // Tapping a news row starts the news detail with the row's id in the NEWS_ID extra.
        assertEquals("n1034", shadowOf(app).getNextStartedActivity().getStringExtra(NewsDetailActivity.NEWS_ID));

        optional.get().findViewById(R.id.right_btn).performClick();
        ListView stocks = next(OptionalManageActivity.class).get().findViewById(R.id.lv_content);
        waitFor("my stock", () -> stockRows(stocks).size() == 1 && repliesHandled());
        tapOperation(stocks, 0);
        waitFor("the remove toast", () -> "已删除自选股：华科智能".equals(lastToast()));
        // Removing the stock empties the manage list at once.
        assertEquals(0, stocks.getAdapter().getCount());
    }

    @Test
    public void eachTabPagesItsOwnListNewerFirstOlderBelow() {
        // Before opening, this user is given one stock, 830103, whose newest notice is gg2003 and
        // whose newest news is n1036.
        login("13800000002", PASSWORD);
        setStock("830103", true);
        ActivityController<NtbOptionalActivity> opening = Robolectric.buildActivity(NtbOptionalActivity.class,
                new Intent(app, NtbOptionalActivity.class)).create().start().resume();
        NtbOptionalActivity screen = opening.get();
        PullToRefreshListView list = screen.findViewById(R.id.lv_content);
        screen.findViewById(R.id.tv_tab2).performClick(); // before the news arrive
        opening.visible();
        // Once every reply is handled, the notices tab shows only notices, so the late news reply
        // did not fill it.
        waitFor("the notices", () -> repliesHandled() && Arrays.asList("gg2003").equals(Ntb.ids(list)));
        screen.findViewById(R.id.tv_tab1).performClick();
        waitFor("the news", () -> Arrays.asList("n1036").equals(Ntb.ids(list)));
        setStock("830102", true); // news and notices newer than those shown
        setStock("830104", true); // and older ones

        Ntb.pull(list, true);
        // Pulling down prepends n1035 from 830102; pulling up then appends n1038 from 830104.
        waitFor("newer news on top", () -> Arrays.asList("n1035", "n1036").equals(Ntb.ids(list)));
        Ntb.pull(list, false);
        waitFor("older news below", () -> Arrays.asList("n1035", "n1036", "n1038").equals(Ntb.ids(list)));
        // The notices tab pages separately: gg2002 comes above gg2003 and gg2004 below it.
        screen.findViewById(R.id.tv_tab2).performClick();
        Ntb.pull(list, true);
        waitFor("newer notices on top", () -> Arrays.asList("gg2002", "gg2003").equals(Ntb.ids(list)));
        Ntb.pull(list, false);
        waitFor("older notices below", () -> Arrays.asList("gg2002", "gg2003", "gg2004").equals(Ntb.ids(list)));
        // Removes the three stocks this test added.
        for (String code : new String[] { "830102", "830103", "830104" }) {
            setStock(code, false);
        }
    }
}
