/*
 * Drives an article screen end to end against the stub server: its HTML, the picture viewer and
 * save, writing comments, praise, reply threads, favourites, reports, sensitive words, login
 * checks and comment paging. The test stands in for the device. It calls the WebView client's
 * onPageFinished, builds started screens with follow, hands results back with receiveResult, and
 * sends raw touch events for a pull up. Rows are read from the wrapped NewsDetailAdapter: position
 * 0 is the article, and the view types relied on are 1 for recommendations, 3 for hot comments, 4
 * for new comments and 5 for an empty comment section. What one test posts, the server keeps for
 * later ones, so some tests log in as another seed user.
 */
package com.raldevan.caijie.activity.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldevan.caijie.AppTestBase;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.login.LoginActivity;
import com.raldevan.caijie.activity.main.MainActivity;
import com.raldevan.caijie.activity.mine.MyFavoriteActivity;
import com.raldevan.caijie.bean.CommentInfo;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.utils.MD5;
import com.raldevan.caijie.utils.Utils;
import com.raldevan.caijie.view.ZoomableImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import apphost.Host;
import stubserver.StubServer;

/** An article, its comments, favourites and report, through NewsDetailActivity. */
public class NewsDetailActivityTest extends AppTestBase {

    /**
     * Each pull view wraps a ListView; this returns that inner list.
     */
    private static ListView list(View screen, int id) {
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    private static NewsDetailAdapter rows(NewsDetailActivity detail) {
        ListAdapter a = list(detail.getWindow().getDecorView(), R.id.listview).getAdapter();
        // The adapter is unwrapped only when the list wraps it in a HeaderViewListAdapter, so both
        // shapes give the NewsDetailAdapter.
        return (NewsDetailAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    private static View row(NewsDetailActivity detail, int position) {
        // Each call builds a new row view with no recycled view, so what a check reads from it
        // reflects the adapter's data at that moment.
        return rows(detail).getView(position, null, list(detail.getWindow().getDecorView(), R.id.listview));
    }

    /** The texts of the comment rows of one type (3 hot, 4 new), in list order. */
    private static List<String> comments(NewsDetailActivity detail, int type) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows(detail).getCount(); i++) {
            // The type is checked first, and row() is called only for matches, since each call
            // builds a view.
            if (rows(detail).getItemViewType(i) == type) {
                texts.add(((TextView) row(detail, i).findViewById(R.id.tv_com_content)).getText().toString());
            }
        }
        return texts;
    }

    private static int firstRow(NewsDetailActivity detail, int type) {
        int i = 0;
        // Precondition: a row of this type exists, since the loop has no upper bound.
        while (rows(detail).getItemViewType(i) != type) {
            i++;
        }
        return i;
    }

    /** Acts as the device for the article's WebView: the page finishes, then recommendations and comments arrive. */
    private WebView finishPage(NewsDetailActivity detail) {
        NewsDetailAdapter rows = rows(detail);
        waitFor("the article", () -> rows.getCount() > 0);
        WebView web = (WebView) rows.getView(0, null, null).findViewById(R.id.wv_news_info);
        // No page runs under the test, so the client's onPageFinished is called by hand with the
        // base URL of the data the WebView last loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        // Ready when position 1 is a recommendation and the last row is type 4 or higher, that is
        // new comments or the empty-comment row.
        waitFor("recommendations and comments", () -> rows.getItemViewType(1) == 1 && rows.getItemViewType(rows.getCount() - 1) >= 4);
        return web;
    }

    /** Opens an article with the intent the list screens build. */
    private NewsDetailActivity open(String newsId) {
        // start() runs setup, so the screen is resumed before finishPage acts on it.
        NewsDetailActivity detail = start(NewsDetailActivity.class, new Intent(app, NewsDetailActivity.class).putExtra("news_id", newsId));
        finishPage(detail);
        return detail;
    }

    @Test
    public void articleOpensFromItsListRow() throws Exception {
        MainActivity main = Host.launch(app, MainActivity.class);
        ListView news = list(main.getWindow().getDecorView(), R.id.lv_content);
        // More than three children means the news rows have been laid out, beyond any header or
        // banner.
        waitFor("the first channel's news", () -> news.getChildCount() > 3);
        int position = 0;
        while (!(news.getItemAtPosition(position) instanceof NewsSimpleInfo && ((NewsSimpleInfo) news.getItemAtPosition(position)).newsId.equals("n1001"))) {
            position++;
        }
        // The clicked view is the child on screen: the list position minus the first visible
        // position gives its child index.
        news.performItemClick(news.getChildAt(position - news.getFirstVisiblePosition()), position, position);

        NewsDetailActivity detail = follow(NewsDetailActivity.class);
        waitFor("the article", () -> rows(detail).getCount() > 0);
        // Right after the first load the adapter holds one row, the article alone.
        assertEquals(1, rows(detail).getCount()); // the article alone until its comments arrive
        WebView web = finishPage(detail);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The full HTML is the failure message, so a missing part can be seen.
        assertTrue(html, html.contains("央行开展逆回购操作") && html.contains("分析人士认为") && html.contains("财经资讯"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.listview).getVisibility());
        // recommendations of the same channel, each opening its own article
        NewsSimpleInfo recommended = (NewsSimpleInfo) rows(detail).getItem(1);
        assertTrue(recommended.newsId.startsWith("n1") && !recommended.newsId.equals("n1001"));
        // Clicking the built row view of the recommendation starts an article whose news_id is
        // that row's id.
        row(detail, 1).performClick();
        assertEquals(recommended.newsId, shadowOf(app).getNextStartedActivity().getStringExtra("news_id"));
        // hot and new comments, their Base64 text decoded
        assertTrue(comments(detail, 3).contains("这篇分析很到位。"));
        assertTrue(comments(detail, 4).contains("流动性充裕对市场是好消息。"));
    }

    @Test
    public void pictureOpensAndIsSaved() {
        NewsDetailActivity detail = open("n1004");
        WebView web = (WebView) row(detail, 0).findViewById(R.id.wv_news_info);
        // The first img src in the generated HTML is the URL the script would pass, and the one
        // that names the saved file.
        Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue(img.find());
        // the page's script calls the interface when the picture is tapped
        ((NewsDetailActivity.JavascriptInterface) shadowOf(web).getJavascriptInterface("imagelistner")).openImage(img.group(1));

        ShowWebImageActivity image = follow(ShowWebImageActivity.class);
        ZoomableImageView view = image.findViewById(R.id.ziv_image);
        // The picture is ready once the download has been decoded into a bitmap drawable.
        waitFor("the picture", () -> view.getDrawable() instanceof BitmapDrawable);
        image.findViewById(R.id.ib_save).performClick();
        // The expected file is named by the MD5 of the image URL plus .jpg, in the public Pictures
        // folder.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MD5.getMD5Str(img.group(1)) + ".jpg");
        assertTrue(saved.length() > 0);
        // The file must decode as an image 240 pixels wide, not just be non-empty.
        assertEquals(240, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        assertEquals(image.getString(R.string.image_is_save, saved.getPath()), lastToast());
        // A second save of the same picture is expected to give the image_is_saved message.
        image.findViewById(R.id.ib_save).performClick();
        assertEquals(image.getString(R.string.image_is_saved), lastToast());
    }

    @Test
    public void aPictureThatDidNotLoadIsNotSaved() {
        // caijie.server holds the stub server's base URL; this path is expected to fail to
        // download.
        String missing = System.getProperty("caijie.server") + "/files/pic/missing.gif";
        ShowWebImageActivity image = start(ShowWebImageActivity.class, new Intent(app, ShowWebImageActivity.class).putExtra("image", missing));
        // The save is tried only after RequestManager holds no requests, so the failed download
        // has ended.
        waitFor("the picture's download to end", AppTestBase::repliesHandled);
        image.findViewById(R.id.ib_save).performClick();
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), MD5.getMD5Str(missing) + ".jpg").exists());
    }

    @Test
    public void pageFollowsTheTextSizeNightAndNoImageSettings() {
        // The preferences are set before the article opens, so the first render uses them: text
        // size 2.0, night mode and no-image mode.
        Utils.setFloatPreferences("text_size", 2.0f);
        Utils.setBooleanPreferences("is_night_mode", true);
        Utils.setBooleanPreferences("is_no_image_mode", true);
        NewsDetailActivity detail = open("n1004");
        String html = shadowOf((WebView) row(detail, 0).findViewById(R.id.wv_news_info)).getLastLoadDataWithBaseURL().data;
        // The page's CSS must carry the 34px font size and the dark background, and the body text
        // must still be present.
        assertTrue(html, html.contains(".content{font-size:34px") && html.contains("background:#1E1E1E") && html.contains("分析人士认为"));
        // No-image mode leaves no img tag in the page.
        assertFalse(html, html.contains("<img "));
    }

    @Test
    public void commentIsWrittenWithAnEmoticonAndAnEmptyOneRefused() {
        login();
        NewsDetailActivity detail = open("n1002");
        detail.findViewById(R.id.ib_comment).performClick();
        NewsCommentActivity comment = follow(NewsCommentActivity.class);
        // An empty comment is refused on the spot with a toast, and the screen stays open.
        comment.findViewById(R.id.tv_commit).performClick();
        assertEquals(comment.getString(R.string.content_empty), lastToast());
        assertFalse(comment.isFinishing());

        comment.findViewById(R.id.tv_face).performClick();
        ViewGroup faces = comment.findViewById(R.id.face_pager);
        // The emoticon pages are filled in after the face button is clicked, so they are awaited.
        waitFor("the emoticons", () -> faces.getChildCount() > 0);
        ((GridView) faces.getChildAt(0)).performItemClick(null, 0, 0);
        EditText input = comment.findViewById(R.id.et_input);
        input.append("说得好");
        // Item 0 of the first emoticon page inserts its bracketed code, and the appended text
        // follows it.
        assertEquals("[呲牙]说得好", input.getText().toString());
        comment.findViewById(R.id.tv_commit).performClick();
        waitFor("the comment to be sent", comment::isFinishing);

        // 50 is the result code the comment screen sets on success; the result is then handed to
        // the article by hand, as the device would do.
        assertEquals(50, shadowOf(comment).getResultCode());
        shadowOf(detail).receiveResult(comment.getIntent(), 50, shadowOf(comment).getResultIntent());
        CommentInfo mine = (CommentInfo) rows(detail).getItem(firstRow(detail, 4));
        // The new comment is at the first new-comment row, with the comment_is_verify suffix
        // added.
        assertEquals("[呲牙]说得好" + detail.getString(R.string.comment_is_verify), mine.content);
        // the server keeps it: the article shows it when opened again
        assertTrue(comments(open("n1002"), 4).contains("[呲牙]说得好"));
    }

    @Test
    public void commentIsPraisedOnce() {
        login();
        NewsDetailActivity first = open("n1001");
        NewsDetailActivity second = open("n1001");
        // Searches up from the last row for a comment this user has not praised; a precondition is
        // that one exists among the comment rows.
        int i = rows(first).getCount() - 1;
        while (((CommentInfo) rows(first).getItem(i)).ispraise == 1) {
            i--;
        }
        CommentInfo comment = (CommentInfo) rows(first).getItem(i);
        int praises = comment.praiseNum;
        row(first, i).findViewById(R.id.tv_com_praise).performClick();
        // The adapter's CommentInfo is updated in place, so polling its fields sees the praise.
        waitFor("the praise", () -> comment.ispraise == 1);
        assertEquals(praises + 1, comment.praiseNum);
        assertTrue(row(first, i).findViewById(R.id.tv_com_praise).isSelected());
        // the other screen still shows it unpraised: the server refuses a second praise
        ShadowToast.reset();
        // Both screens were opened before the praise, so the second still shows it unpraised and
        // sends a second praise.
        row(second, i).findViewById(R.id.tv_com_praise).performClick();
        waitFor("the refusal", () -> first.getString(R.string.is_praised).equals(lastToast()));
        // The refused praise leaves the second screen's count unchanged.
        assertEquals(praises, ((CommentInfo) rows(second).getItem(i)).praiseNum);
    }

    @Test
    public void praisedHotCommentShowsItWhereverItIsListed() {
        login("13800000002", PASSWORD); // a user no other test praises as
        NewsDetailActivity detail = open("n1001");
        CommentInfo hot = (CommentInfo) rows(detail).getItem(firstRow(detail, 3));
        int praises = hot.praiseNum;
        row(detail, firstRow(detail, 3)).findViewById(R.id.tv_com_praise).performClick();
        // A new row view is built on each poll, so its selected state follows the adapter's data.
        waitFor("the praise", () -> row(detail, firstRow(detail, 3)).findViewById(R.id.tv_com_praise).isSelected());
        int shown = 0;
        // Every row is matched by commentId, so each listing of the praised comment is counted.
        for (int i = 0; i < rows(detail).getCount(); i++) {
            if (rows(detail).getItem(i) instanceof CommentInfo && hot.commentId.equals(((CommentInfo) rows(detail).getItem(i)).commentId)) {
                TextView praise = row(detail, i).findViewById(R.id.tv_com_praise);
                assertTrue(praise.isSelected());
                assertEquals(String.valueOf(praises + 1), praise.getText().toString());
                shown++;
            }
        }
        assertEquals(2, shown); // among the hot and the new comments
    }

    @Test
    public void replyAppearsInItsThread() {
        login();
        NewsDetailActivity detail = open("n1001");
        // The position is the first new-comment row plus the comment's index among new comments,
        // since comments(…, 4) keeps list order.
        int i = firstRow(detail, 4) + comments(detail, 4).indexOf("逆回购只是常规操作，不必过度解读。");
        row(detail, i).performClick();
        // The intent is peeked, not taken, so follow can still consume it; it is kept to reopen
        // the same thread later.
        Intent thread = shadowOf(app).peekNextStartedActivity();
        CommentDetailActivity replies = follow(CommentDetailActivity.class);
        ListView list = replies.findViewById(R.id.lv_comment);
        // More than two rows are needed, because row 1 is the first reply checked below.
        waitFor("the replies", () -> list.getCount() > 2);
        assertEquals("同意，属于季节性的正常操作。", ((CommentInfo) list.getItemAtPosition(1)).content);

        ((EditText) replies.findViewById(R.id.et_comment)).setText("降准要看数据");
        replies.findViewById(R.id.tv_commit).performClick();
        waitFor("the reply", () -> replies.getString(R.string.commit_success).equals(lastToast()));
        // The reply is appended as the last row, with the comment_is_verify suffix added.
        CommentInfo reply = (CommentInfo) list.getItemAtPosition(list.getCount() - 1);
        assertEquals("降准要看数据" + replies.getString(R.string.comment_is_verify), reply.content);
        list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.tv_com_praise).performClick();
        // Both counts are set in place on the reply's object once the praise is answered.
        waitFor("the praise", () -> reply.praiseNum == 1 && reply.ispraise == 1);

        // Reopening with the same intent reloads the thread from the server: the same number of
        // rows, and the reply's text without the suffix.
        ListView again = start(CommentDetailActivity.class, thread).findViewById(R.id.lv_comment);
        waitFor("the replies from the server", () -> again.getCount() == list.getCount());
        assertEquals("降准要看数据", ((CommentInfo) again.getItemAtPosition(again.getCount() - 1)).content);
    }

    /**
     * Returns the list position of the news row, or -1 when it is absent.
     */
    private static int favourite(ListView list, String newsId) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof NewsSimpleInfo && ((NewsSimpleInfo) list.getItemAtPosition(i)).newsId.equals(newsId)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void favouriteIsFoundInMyFavouritesThenRemoved() {
        login();
        // Each article is favourited from its own screen, and each favourite is awaited through
        // the button's selected state.
        for (String id : new String[] { "n1005", "n1006" }) {
            NewsDetailActivity detail = open(id);
            detail.findViewById(R.id.ib_favorite).performClick();
            waitFor("the favourite", () -> detail.findViewById(R.id.ib_favorite).isSelected());
            assertEquals(detail.getString(R.string.favorite_success), lastToast());
        }
        MyFavoriteActivity mine = start(MyFavoriteActivity.class, new Intent(app, MyFavoriteActivity.class));
        ListView list = list(mine.getWindow().getDecorView(), R.id.lv_content);
        waitFor("my favourites", () -> favourite(list, "n1005") >= 0 && favourite(list, "n1006") >= 0);
        // one opens as a favourite, and one tap removes it
        int row = favourite(list, "n1005");
        // The favourite is tapped by its list position, and the article it opens is built with
        // follow.
        list.performItemClick(null, row, row);
        NewsDetailActivity detail = follow(NewsDetailActivity.class);
        // An article opened from the favourites is expected to show the favourite button selected.
        waitFor("the favourite state", () -> detail.findViewById(R.id.ib_favorite).isSelected());
        detail.findViewById(R.id.ib_favorite).performClick();
        waitFor("the removal", () -> !detail.findViewById(R.id.ib_favorite).isSelected());
        assertEquals(detail.getString(R.string.cancel_favorite), lastToast());
        // the other is deleted in the list
        MyFavoriteActivity again = start(MyFavoriteActivity.class, new Intent(app, MyFavoriteActivity.class));
        ListView after = list(again.getWindow().getDecorView(), R.id.lv_content);
        waitFor("my favourites again", () -> favourite(after, "n1006") >= 0);
        // n1005 was removed from its article screen, so a freshly loaded list lacks it.
        assertEquals(-1, favourite(after, "n1005"));
        // right_btn turns on edit mode, which shows the delete control on each row.
        again.findViewById(R.id.right_btn).performClick();
        waitFor("edit mode", () -> favourite(after, "n1006") >= 0);
        ((HeaderViewListAdapter) after.getAdapter()).getWrappedAdapter().getView(favourite(after, "n1006") - after.getHeaderViewsCount(), null, after)
                .findViewById(R.id.iv_news_delete).performClick();
        // The delete was tapped on a built row whose adapter index is the list position minus the
        // header count; the row is awaited until it leaves the list.
        waitFor("the row to go", () -> favourite(after, "n1006") < 0);
    }

    @Test
    public void reportReachesTheServer() throws Exception {
        login();
        NewsDetailActivity detail = open("n1007");
        detail.findViewById(R.id.ib_inform).performClick();
        NewsAccusationActivity report = follow(NewsAccusationActivity.class);
        // Committing with no reason chosen is refused on the spot.
        report.findViewById(R.id.btn_commit).performClick();
        assertEquals(report.getString(R.string.news_accusation_empty), lastToast());

        ((RadioButton) report.findViewById(R.id.rb_reason_rumor)).setChecked(true);
        ((EditText) report.findViewById(R.id.et_input)).setText("数据有误");
        report.findViewById(R.id.btn_commit).performClick();
        waitFor("the report", report::isFinishing);
        assertEquals(report.getString(R.string.news_accusation_success), lastToast());
        // StubServer.received gives a JSON array of the bodies posted to accusation; the last
        // entry is taken as this test's report.
        JSONArray received = new JSONArray(StubServer.received("accusation"));
        JSONObject last = received.getJSONObject(received.length() - 1);
        assertEquals("n1007", last.getString("newsid"));
        // The reason sent is the chosen reason's label, a full-width colon, then the typed text.
        assertEquals(report.getString(R.string.news_accusation_reason_rumor) + "：数据有误", last.getString("reason"));
    }

    @Test
    public void sensitiveWordsFromTheServerBlockCommentsAndReplies() throws Exception {
        Host.launch(app, MainActivity.class);
        login();
        NewsDetailActivity detail = open("n1001");
        detail.findViewById(R.id.ib_comment).performClick();
        NewsCommentActivity comment = follow(NewsCommentActivity.class);
        ((EditText) comment.findViewById(R.id.et_input)).setText("听说有内幕消息");
        comment.findViewById(R.id.tv_commit).performClick();
        // A sensitive word is refused on the spot with a toast, and the comment screen stays open.
        assertEquals(comment.getString(R.string.content_has_sensitive), lastToast());
        assertFalse(comment.isFinishing());

        // The last row is a comment, and clicking it opens that comment's thread.
        row(detail, rows(detail).getCount() - 1).performClick();
        CommentDetailActivity thread = follow(CommentDetailActivity.class);
        ((EditText) thread.findViewById(R.id.et_comment)).setText("代开发票");
        thread.findViewById(R.id.tv_commit).performClick();
        assertEquals(thread.getString(R.string.content_has_sensitive), lastToast());
        // The refused reply stays in the input field.
        assertEquals("代开发票", ((EditText) thread.findViewById(R.id.et_comment)).getText().toString());
    }

    @Test
    public void writingReportingFavouritingAndPraisingNeedALogin() {
        NewsDetailActivity detail = open("n1001");
        for (int button : new int[] { R.id.ib_comment, R.id.ib_inform }) {
            // Toasts are cleared so each button is checked against its own toast.
            ShadowToast.reset();
            detail.findViewById(button).performClick();
            assertEquals(detail.getString(R.string.need_login), lastToast());
            // These two are checked on the spot: a need_login toast and a direct start of
            // LoginActivity.
            assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // these two reach the server, which asks for a login
        row(detail, rows(detail).getCount() - 1).findViewById(R.id.tv_com_praise).performClick();
        detail.findViewById(R.id.ib_favorite).performClick();
        // The praise and the favourite each lead to a start with the login action, so two starts
        // are awaited and taken.
        for (int i = 0; i < 2; i++) {
            waitFor("the login screen", () -> shadowOf(app).peekNextStartedActivity() != null);
            assertEquals("com.raldevan.caijie.loginactivity", shadowOf(app).getNextStartedActivity().getAction());
        }
        // The refused favourite leaves the button unselected.
        assertFalse(detail.findViewById(R.id.ib_favorite).isSelected());

        row(detail, rows(detail).getCount() - 1).performClick();
        CommentDetailActivity thread = follow(CommentDetailActivity.class);
        ((EditText) thread.findViewById(R.id.et_comment)).setText("同意");
        thread.findViewById(R.id.tv_commit).performClick();
        // A reply without a login is refused on the spot, the same way.
        assertEquals(detail.getString(R.string.need_login), lastToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Acts as the user: scrolls to the end of the list and pulls it up. */
    private static void pullUp(PullToRefreshListView view) {
        ListView list = view.getRefreshableView();
        // Selects the last data row (count minus footers minus one) so the list sits at its end.
        list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
        // The list must be idle and showing its end, or the gesture would not count as a pull at
        // the end.
        waitFor("the end of the list", () -> !view.isRefreshing() && list.getLastVisiblePosition() >= list.getCount() - 2);
        // One down, three moves and an up: y goes 400, 350, 395, then -300, so the finger ends 700
        // pixels above where it went down.
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        float[] ys = { 400, 350, 395, -300, -300 };
        for (int i = 0; i < actions.length; i++) {
            // Each event gets the current uptime as both its down time and its event time.
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], 100, ys[i], 0));
        }
    }

    @Test
    public void olderCommentsComeOnPullUpUntilNoneAreLeft() {
        NewsDetailActivity detail = open("n1001");
        PullToRefreshListView list = detail.findViewById(R.id.listview);
        // The first page of new comments holds 10.
        assertEquals(10, comments(detail, 4).size());
        pullUp(list);
        waitFor("older comments", () -> comments(detail, 4).size() > 10);
        // all of them now, each once, the oldest last
        List<String> comments = comments(detail, 4);
        TextView header = row(detail, firstRow(detail, 4)).findViewById(R.id.tv_com_tag);
        // The new-comment header shows the total count in parentheses.
        assertEquals(detail.getString(R.string.new_comment) + " (" + comments.size() + ")", header.getText().toString());
        // Counting distinct texts checks that no comment is listed twice.
        assertEquals(comments.size(), comments.stream().distinct().count());
        assertEquals("已收藏，慢慢看。", comments.get(comments.size() - 1));

        pullUp(list);
        // A second pull up shows no_more_comment and leaves the list unchanged.
        waitFor("no more comments", () -> detail.getString(R.string.no_more_comment).equals(lastToast()));
        assertEquals(comments, comments(detail, 4));
        // an article without comments says so at once
        NewsDetailActivity none = open("n1009");
        // Type 5 in the last row marks an article with no comments.
        assertEquals(5, rows(none).getItemViewType(rows(none).getCount() - 1));
        // Toasts are cleared so the earlier no_more_comment toast cannot satisfy the wait below.
        ShadowToast.reset();
        pullUp(none.findViewById(R.id.listview));
        waitFor("no more comments", () -> none.getString(R.string.no_more_comment).equals(lastToast()));
    }
}
