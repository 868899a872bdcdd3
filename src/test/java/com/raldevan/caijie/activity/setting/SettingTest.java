/*
 * Exercises the settings screen and the screens it opens. It checks that each toggle writes its
 * preference and changes the push library's state, and that clearing the cache empties the stored
 * news details, push messages and cached pictures. It also checks that the chosen text size
 * reaches the article's HTML, and covers the version check, the about screen, the legal notice and
 * feedback sent to the stub server. Each call to settings() starts a fresh SettingActivity.
 */
package com.raldevan.caijie.activity.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.raldevan.caijie.AppTestBase;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.channel.NewsDetailActivity;
import com.raldevan.caijie.bean.NewsDetailInfo;
import com.raldevan.caijie.bean.PushMessageInfo;
import com.raldevan.caijie.database.NewsDetailTable;
import com.raldevan.caijie.database.PushMessageTable;
import com.raldevan.caijie.database.base.CJDatabaseHelper;
import com.raldevan.caijie.utils.Utils;

import org.json.JSONArray;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

/** The settings screen and the screens it opens; feedback. */
public class SettingTest extends AppTestBase {

    private SettingActivity settings() {
        return start(SettingActivity.class, new Intent(app, SettingActivity.class));
    }

    @Test
    public void togglesWriteTheirPreferencesAndDrivePush() {
        SettingActivity s = settings();
        click(s, R.id.cb_no_image);
        assertTrue(Utils.getBooleanPreference("is_no_image_mode", false));

        click(s, R.id.cb_news_push);
        // Turning news push off stores false and stops the push service; a second click restarts
        // it.
        assertFalse(Utils.getBooleanPreference("open_news_push", true));
        assertTrue(JPushInterface.isPushStopped(app));
        click(s, R.id.cb_news_push);
        assertFalse(JPushInterface.isPushStopped(app));

        click(s, R.id.cb_night_push);
        assertTrue(Utils.getBooleanPreference("cloce_push_voice", false));
        // The night toggle sets a silence period in the push library; turning it off again resets
        // all four values to zero.
        assertArrayEquals(new int[] { 22, 30, 8, 30 }, JPushInterface.getSilenceTime(app));
        click(s, R.id.cb_night_push);
        assertArrayEquals(new int[] { 0, 0, 0, 0 }, JPushInterface.getSilenceTime(app));
    }

    @Test
    public void clearCacheEmptiesCachedNewsPicturesAndMessages() throws Exception {
        NewsDetailInfo detail = new NewsDetailInfo();
        detail.newsId = "n1001";
        new NewsDetailTable().insert(detail);
        new PushMessageTable().insertPushMessageInfo(new PushMessageInfo(1, "n1001", 1, "m", 1L, ""));
        File picture = new File(app.getExternalCacheDir(), "imagecache/p.png");
        picture.getParentFile().mkdirs();
        // A 20 KiB picture under imagecache in the external cache, which clearing must delete and
        // count.
        Files.write(picture.toPath(), new byte[20 * 1024]);
        // The expected size adds one database page to the picture's 20480 bytes, with integer
        // division. For example, a page size of 4096 gives (20480 + 4096) / 1024 = 24 in the
        // toast.
        long pageSize = CJDatabaseHelper.instance().getWritableDatabase().getPageSize();

        String toast = toastOf(() -> click(settings(), R.id.tv_clear_cache));
        assertEquals(String.format(app.getString(R.string.cache_is_clear), (20 * 1024 + pageSize) / 1024), toast);
        assertFalse(picture.exists());
        assertNull(new NewsDetailTable().getNewsDetailInfo("n1001"));
        assertEquals(0, new PushMessageTable().queryMsg(1, "").size());
    }

    @Test
    public void textSizeChosenIsUsedByTheArticle() {
        click(settings(), R.id.tv_main_textsize);
        SetTextSizeActivity size = follow(SetTextSizeActivity.class);
        click(size, R.id.tv_size_5);
        // Size 5 stores a text-size factor of 2.0 under text_size.
        assertEquals(2.0f, Utils.getFloatPreference("text_size", 1.0f), 0f);
        // Index 2 of getCompoundDrawables is the right-hand drawable; after size 5 is chosen, size
        // 2 shows none.
        assertNull(((TextView) size.findViewById(R.id.tv_size_2)).getCompoundDrawables()[2]);

        NewsDetailActivity article = start(NewsDetailActivity.class,
                new Intent(app, NewsDetailActivity.class).putExtra("news_id", "n1001"));
        // The article's web view may be created and filled after the screen starts, so the test
        // waits until it exists and has loaded HTML.
        waitFor("the article", () -> article.findViewById(R.id.wv_news_info) != null
                && shadowOf((WebView) article.findViewById(R.id.wv_news_info)).getLastLoadDataWithBaseURL() != null);
        WebView web = article.findViewById(R.id.wv_news_info);
        // The stored factor of 2.0 appears in the article CSS as a content font size of 34px.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(".content{font-size:34px"));
    }

    @Test
    public void checkForUpdatesAboutAndLegalNotice() throws Exception {
        SettingActivity s = settings();
        assertEquals(app.getString(R.string.is_news_version), toastOf(() -> click(s, R.id.tv_check_version)));

        click(s, R.id.tv_about_us);
        TextView version = follow(AboutUsActivity.class).findViewById(R.id.tv_version);
        assertEquals(String.format(app.getString(R.string.au_current_version), Utils.getCurrentVersionName()),
                version.getText().toString());

        click(s, R.id.tv_disclaimer);
        TextView notice = follow(LegalNoticeActivity.class).findViewById(R.id.tv_content);
        try (InputStream asset = app.getAssets().open("legal_notice.txt")) {
            // The legal notice asset is decoded as GB2312 and must match the displayed text
            // exactly.
            assertEquals(new String(asset.readAllBytes(), "GB2312"), notice.getText().toString());
        }
        // Guards against a pass where both the asset and the view are empty.
        assertTrue(notice.getText().length() > 0);
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        String userId = login();
        FeedbackActivity feedback = start(FeedbackActivity.class, new Intent(app, FeedbackActivity.class));
        // Submitting with an empty input only shows a prompt toast.
        assertEquals(app.getString(R.string.input_feedback), toastOf(() -> click(feedback, R.id.btn_commit)));
        // The nano-time suffix makes this run's text unique, so the last entry the server received
        // can be matched to it.
        String text = "希望增加夜间推送设置 " + System.nanoTime();
        EditText input = feedback.findViewById(R.id.et_input);
        input.setText(text);
        assertEquals(app.getString(R.string.commit_success), toastOf(() -> click(feedback, R.id.btn_commit)));
        // A successful submit clears the input.
        assertEquals("", input.getText().toString());
        JSONArray received = new JSONArray(StubServer.received("feedback"));
        // The newest entry the stub server received carries both the text and the logged-in user's
        // id.
        assertEquals(text, received.getJSONObject(received.length() - 1).getString("feedback"));
        assertEquals(userId, received.getJSONObject(received.length() - 1).getString("userid"));
    }
}
