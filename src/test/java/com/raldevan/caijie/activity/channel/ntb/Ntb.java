package com.raldevan.caijie.activity.channel.ntb;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldevan.caijie.bean.NewsSimpleInfo;

import java.util.ArrayList;
import java.util.List;

import apphost.Host;

/** The user's gestures on the New Third Board screens, shared by their tests. */
final class Ntb {

    /** Drags the list down from its top (newer rows) or up from its bottom (older rows) and lets go. */
    static void pull(PullToRefreshListView list, boolean down) {
        ListView lv = list.getRefreshableView();
        Host.waitFor("the list laid out", () -> true);
        for (int i = 0; i < 20 && !atEdge(lv, down); i++) {
            drag(list, down); // scrolls the list to that end first
            Host.waitFor("the list to settle", () -> true);
        }
        drag(list, down);
    }

    private static boolean atEdge(ListView lv, boolean top) {
        int first = lv.getFirstVisiblePosition(), last = lv.getLastVisiblePosition();
        if (lv.getChildCount() == 0) {
            return true;
        }
        return top ? first <= 1 && lv.getChildAt(0).getTop() >= 0
                : last >= lv.getCount() - 2 && lv.getChildAt(last - first).getBottom() <= lv.getHeight();
    }

    /** A finger drags 1000 px in small steps, holds still and lets go. */
    private static void drag(PullToRefreshListView list, boolean down) {
        float x = list.getWidth() / 2f, from = down ? list.getHeight() * 0.1f : list.getHeight() * 0.9f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 100; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (down ? 10 : -10) * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, from + (down ? 1000 : -1000), 0));
    }

    /** Taps the given data row (the list's own header rows not counted). */
    static void tapRow(PullToRefreshListView list, int row) {
        ListView lv = list.getRefreshableView();
        int pos = row + lv.getHeaderViewsCount();
        View v = lv.getChildAt(pos - lv.getFirstVisiblePosition());
        lv.performItemClick(v, pos, lv.getItemIdAtPosition(pos));
    }

    /** The news ids of the rows the list shows, top to bottom. */
    static List<String> ids(PullToRefreshListView list) {
        ListAdapter a = list.getRefreshableView().getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof NewsSimpleInfo) {
                ids.add(((NewsSimpleInfo) a.getItem(i)).newsId);
            }
        }
        return ids;
    }

    /** The page the web view was given last ("" before any). */
    static String html(WebView web) {
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }
}
