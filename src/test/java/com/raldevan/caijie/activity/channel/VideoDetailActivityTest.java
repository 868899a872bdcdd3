/*
 * Robolectric tests that drive VideoDetailActivity and MyDownloadActivity against the server named
 * by the caijie.server system property, for the news id in VIDEO. network() sets the connection
 * type the activity sees. open() or openFromTheList() brings up the detail screen. prepare() and
 * drag() then stand in for the platform player and the user's finger. The download tests share
 * state with the app through MyDownloadTable, NewsDetailTable and the download service binder.
 * They check results byte for byte against served().
 */
package com.raldevan.caijie.activity.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldevan.caijie.AppTestBase;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.main.MainActivity;
import com.raldevan.caijie.aidl.VideoDownloadServiceCallBack;
import com.raldevan.caijie.activity.mine.MyDownloadActivity;
import com.raldevan.caijie.bean.DownloadNewsInfo;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.database.MyDownloadTable;
import com.raldevan.caijie.database.NewsDetailTable;
import com.raldevan.caijie.database.NewsSimpleTable;
import com.raldevan.caijie.utils.CommonDialog;
import com.raldevan.caijie.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import apphost.Host;

/** A video item plays, and its download finishes and plays from the local file. */
public class VideoDetailActivityTest extends AppTestBase {

    /**
     * Used both as the news id passed to the activity and as the served file's name.
     */
    private static final String VIDEO = "n1028";

    /**
     * Plain concatenation, so an unset property yields a URL that starts with "null".
     */
    private static String videoUrl() {
        return System.getProperty("caijie.server") + "/files/video/" + VIDEO + ".mp4";
    }

    /**
     * Replaces the shadow ConnectivityManager's active network with a connected one of the given
     * type. Until a test calls this, the shadow keeps its default network.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * setup() runs the create, start and resume steps. The wait then lasts until the play button
     * is visible, which these tests take as the sign that the news detail has loaded.
     */
    private ActivityController<VideoDetailActivity> open() {
        ActivityController<VideoDetailActivity> controller = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent(app, VideoDetailActivity.class).putExtra("news_id", VIDEO)).setup();
        waitFor("the video's detail", () -> controller.get().findViewById(R.id.ib_play).getVisibility() == View.VISIBLE);
        return controller;
    }

    /** Acts as the device's player: the data source the VideoView was given gets prepared. */
    private static MediaPlayer prepare(VideoView video) throws Exception {
        // Registers a 185000 ms duration with no preparation delay for exactly the URI the
        // activity gave the VideoView, so that setDataSource and prepare on a fresh player know
        // this source.
        String source = shadowOf(video).getVideoURIString();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(185000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(source);
        player.prepare();
        // The VideoView shadow does not take a duration from the player, so the duration is copied
        // onto it. The activity's own prepared listener is then fired with this player, as the
        // platform would fire it.
        shadowOf(video).setDuration(player.getDuration());
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        return player;
    }

    /** Acts as the user: drags the seek bar's thumb to the given share of its width. */
    private static void drag(SeekBar bar, float share) {
        // Maps the share onto the track between the paddings. For example, width 500 with 10 px
        // padding on each side and share 0.5 gives x = 10 + 0.5 × 480 = 250.
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < actions.length; i++) {
            long now = SystemClock.uptimeMillis();
            // The DOWN event lands at x = 1, near the start of the track, and MOVE and UP go to x,
            // so the seek bar receives a drag rather than a tap on the target.
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], i == 0 ? 1 : x, bar.getHeight() / 2f, 0));
        }
    }

    @Test
    public void videoPlaysSeeksAndPauses() throws Exception {
        ActivityController<VideoDetailActivity> controller = open();
        VideoDetailActivity video = controller.get();
        // 185000 ms is 185 s, which is 3 min 5 s, so the length label reads 0:03:05.
        assertEquals("财经早班车：今日市场要点速览", ((TextView) video.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("0:03:05", ((TextView) video.findViewById(R.id.tv_video_time_len)).getText().toString());
        network(ConnectivityManager.TYPE_WIFI);
        VideoView view = video.findViewById(R.id.vv_video);
        SeekBar bar = video.findViewById(R.id.progresssvideo);

        // On Wi-Fi the tap plays at once from the server URL, with no prompt.
        video.findViewById(R.id.ib_play).performClick();
        assertEquals(videoUrl(), shadowOf(view).getVideoURIString());
        assertTrue(view.isPlaying());
        prepare(view);
        // The bar's maximum is the prepared player's duration in milliseconds.
        assertEquals(185000, bar.getMax());
        assertEquals(View.GONE, video.findViewById(R.id.pb_loading).getVisibility());

        drag(bar, 0.5f);
        // Half of 185000 is 92500. The wide 60000 to 120000 window allows for the thumb's offset,
        // and 92.5 s displays as 0:01:32, hence the "0:01:" prefix checked next.
        int position = view.getCurrentPosition();
        assertTrue(position > 60000 && position < 120000);
        waitFor("the time shown", () -> ((TextView) video.findViewById(R.id.tv_video_time_curr)).getText().toString().startsWith("0:01:"));
        // the controls hide while it plays
        waitFor("the controls to hide", () -> video.findViewById(R.id.pross_layout).getVisibility() == View.INVISIBLE);

        // Pausing brings the controls back and keeps them visible.
        video.findViewById(R.id.ib_play).performClick();
        assertFalse(view.isPlaying());
        assertEquals(View.VISIBLE, video.findViewById(R.id.pross_layout).getVisibility());
        // a drag while paused does not move the video
        drag(bar, 0.9f);
        assertEquals(position, view.getCurrentPosition());
        video.findViewById(R.id.ib_play).performClick();
        assertTrue(view.isPlaying());
        // Resuming continues from the paused position, not from where the second drag left the
        // thumb.
        assertEquals(position, view.getCurrentPosition());
        controller.pause().stop().destroy(); // leaving ends the progress tick
        // Message 0 on the activity's handler drives the progress tick, and destroying the
        // activity must leave none pending.
        assertFalse(video.hander.hasMessages(0));
    }

    @Test
    public void mobileDataAsksBeforePlayingAndTheVideoMutesAndGoesFullScreen() throws Exception {
        ActivityController<VideoDetailActivity> controller = open();
        VideoDetailActivity video = controller.get();
        VideoView view = video.findViewById(R.id.vv_video);
        video.findViewById(R.id.ib_play).performClick();
        // No Wi-Fi is set in this test, so the play tap opens a CommonDialog instead of playing.
        CommonDialog ask = (CommonDialog) ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(view.isPlaying());
        // Mute is pressed before any player exists, so the muted state must be applied once the
        // player becomes ready.
        video.findViewById(R.id.ib_silence).performClick();
        video.findViewById(R.id.ib_play).performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_ok).performClick();
        assertTrue(view.isPlaying());
        // muted before the player was ready: it starts silent, and unmuting gives the volume back
        MediaPlayer player = prepare(view);
        // The player starts at zero volume.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // After unmuting, the player's volume is the stream volume over its maximum. If the
        // maximum were 15, 3 / 15 would give 0.2.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        video.findViewById(R.id.ib_silence).performClick();
        assertEquals(3f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), shadowOf(player).getLeftVolume(), 0.001f);

        // The scaling button only requests landscape. The layout changes after the configuration
        // change, which the test triggers by hand with the "+land" qualifier.
        video.findViewById(R.id.ib_scaling).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.GONE, video.findViewById(R.id.listview).getVisibility());
        assertTrue((video.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // -1 is MATCH_PARENT, so the video fills the screen.
        assertEquals(-1, video.findViewById(R.id.rl_video).getLayoutParams().height);
        // back leaves full screen first
        video.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
        assertFalse(video.isFinishing());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, video.findViewById(R.id.listview).getVisibility());
        // In portrait the video returns to a fixed 230 dp height, converted to pixels.
        assertEquals(Utils.dip2px(video, 230), video.findViewById(R.id.rl_video).getLayoutParams().height);
    }

    /** Opens the video from its row in the first channel, as the user does after the start. */
    private VideoDetailActivity openFromTheList() throws Exception {
        MainActivity main = Host.launch(app, MainActivity.class);
        ListView news = ((PullToRefreshListView) main.findViewById(R.id.lv_content)).getRefreshableView();
        // More than three children means the channel's rows have arrived.
        waitFor("the first channel's news", () -> news.getChildCount() > 3);
        int position = 0;
        // The scan skips items that are not NewsSimpleInfo, and stops at the row whose newsId is
        // VIDEO.
        while (!(news.getItemAtPosition(position) instanceof NewsSimpleInfo && ((NewsSimpleInfo) news.getItemAtPosition(position)).newsId.equals(VIDEO))) {
            position++;
        }
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible position. For example, position 5 with first visible 2 gives child 3.
        news.performItemClick(news.getChildAt(position - news.getFirstVisiblePosition()), position, position);
        // The tap is expected to start VideoDetailActivity, which follow hands back.
        VideoDetailActivity video = follow(VideoDetailActivity.class);
        waitFor("the video's detail", () -> video.findViewById(R.id.ib_play).getVisibility() == View.VISIBLE);
        return video;
    }

    private static byte[] served() throws Exception {
        // Downloads the whole file from the server on every call. The result is the reference for
        // the byte-for-byte checks.
        try (InputStream in = new URL(videoUrl()).openStream()) {
            return in.readAllBytes();
        }
    }

    /** My downloads' row for the video, as the list shows it. */
    private static View downloadRow(MyDownloadActivity downloads) {
        ListView list = downloads.findViewById(R.id.lv_content);
        // Builds row 0 afresh from the adapter with no view to recycle. It reflects the adapter's
        // current data, and its buttons carry the listeners the adapter set, but it is not the
        // view on screen.
        return list.getAdapter().getView(0, null, list);
    }

    /** Opened as search, favourites or history open it: the news has no channel-list row. */
    @Test
    public void downloadFinishesAndPlaysFromTheLocalFile() throws Exception {
        VideoDetailActivity video = open().get();
        network(ConnectivityManager.TYPE_WIFI);
        video.findViewById(R.id.ib_download).performClick();
        // These tests treat state 0 in MyDownloadTable as finished and state 1 as stopped or
        // unfinished.
        waitFor("the download", () -> new MyDownloadTable().getDownloadNews(VIDEO) != null && new MyDownloadTable().getDownloadNews(VIDEO).state == 0);
        // The first toast confirms that the download has started.
        assertEquals(video.getString(R.string.download_progress), lastToast());
        DownloadNewsInfo done = new MyDownloadTable().getDownloadNews(VIDEO);
        assertArrayEquals(served(), Files.readAllBytes(new File(done.filePath).toPath()));

        // Mobile data is set next, to show that the local file plays without the data prompt.
        network(ConnectivityManager.TYPE_MOBILE);
        MyDownloadActivity downloads = start(MyDownloadActivity.class, new Intent(app, MyDownloadActivity.class));
        ListView list = downloads.findViewById(R.id.lv_content);
        assertEquals(1, list.getCount());
        // The size label is Utils.bToM of the stored file size with "M" appended.
        assertEquals(Utils.bToM(done.fileSize) + "M", ((TextView) downloadRow(downloads).findViewById(R.id.tv_news_type)).getText().toString());
        list.performItemClick(null, 0, 0);
        VideoDetailActivity local = follow(VideoDetailActivity.class);
        waitFor("the video's detail", () -> local.findViewById(R.id.ib_play).getVisibility() == View.VISIBLE);
        local.findViewById(R.id.ib_play).performClick();
        // the local file plays at once, even on mobile data
        VideoView view = local.findViewById(R.id.vv_video);
        assertEquals(done.filePath, shadowOf(view).getVideoURIString());
        assertTrue(view.isPlaying());
        // and it is deleted with its file
        downloads.findViewById(R.id.right_btn).performClick();
        downloadRow(downloads).findViewById(R.id.iv_news_delete).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(new File(done.filePath).exists());
        // then it plays from the server again
        network(ConnectivityManager.TYPE_WIFI);
        VideoDetailActivity again = open().get();
        again.findViewById(R.id.ib_play).performClick();
        assertEquals(videoUrl(), shadowOf((VideoView) again.findViewById(R.id.vv_video)).getVideoURIString());
    }

    @Test
    public void aFailedDownloadIsReportedOnTheMainThreadStaysUnfinishedAndATapRetriesIt() throws Exception {
        VideoDetailActivity video = open().get();
        String missing = System.getProperty("caijie.server") + "/files/video/missing.mov";
        // Points the news at a file the server does not have, so the download fails.
        new NewsDetailTable().updataVideoUrl(VIDEO, missing);
        List<Boolean> onMainThread = Collections.synchronizedList(new ArrayList<>());
        // The service binder becomes available only some time after start-up, so the test waits
        // for it.
        waitFor("the download service", () -> app.getVDServiceBinder(null) != null);
        app.getVDServiceBinder(null).addVDServerCallback(new VideoDownloadServiceCallBack.Stub() {
            public void onStart(String newsId) {
            }

            public void onStop(String newsId) {
            }

            public void onComplete(String newsId, boolean isSuccess) {
                // Records, for each completion callback, whether it ran on the main looper.
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        network(ConnectivityManager.TYPE_WIFI);
        video.findViewById(R.id.ib_download).performClick();
        waitFor("the failure", () -> onMainThread.contains(true));
        // Exactly one completion arrives, and it arrives on the main thread.
        assertEquals(List.of(true), onMainThread);
        assertEquals(1, new MyDownloadTable().getDownloadNews(VIDEO).state);
        // The failure leaves the stored video URL as it was.
        assertEquals(missing, new NewsDetailTable().getNewsDetailInfo(VIDEO).videoUrl);

        // my downloads shows it paused; a tap tries again, and the row stays unfinished
        MyDownloadActivity downloads = start(MyDownloadActivity.class, new Intent(app, MyDownloadActivity.class));
        View row = downloadRow(downloads);
        TextView subjoin = row.findViewById(R.id.tv_news_subjoin);
        assertEquals(downloads.getString(R.string.pause), subjoin.getText().toString());
        ListView list = downloads.findViewById(R.id.lv_content);
        // The tap retries the download. The second failure must still show "pause", a visible
        // progress bar and state 1.
        list.performItemClick(row, 0, 0);
        waitFor("the second failure", () -> onMainThread.size() == 2);
        assertEquals(downloads.getString(R.string.pause), subjoin.getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.pb_progress).getVisibility());
        assertEquals(1, ((DownloadNewsInfo) list.getItemAtPosition(0)).state);
    }

    @Test
    public void aStoppedDownloadResumesWhereItStoppedAndIsDeleted() throws Exception {
        openFromTheList();
        // what a download stopped after 4 KB leaves behind
        byte[] video = served();
        // Creates a stopped download by hand: state 1 with the full served length as its size,
        // plus a file holding only the first 4096 bytes.
        DownloadNewsInfo info = DownloadNewsInfo.createFromNewsSimpleInfo(new NewsSimpleTable().getNewsInfo(VIDEO),
                new NewsDetailTable().getNewsDetailInfo(VIDEO).videoUrl, 1, video.length);
        new MyDownloadTable().insert(info, true);
        try (FileOutputStream out = new FileOutputStream(info.filePath)) {
            out.write(Arrays.copyOf(video, 4096));
        }

        MyDownloadActivity downloads = start(MyDownloadActivity.class, new Intent(app, MyDownloadActivity.class));
        View row = downloadRow(downloads);
        // The progress bar counts the bytes already on disk, here 4096.
        assertEquals(4096, ((android.widget.ProgressBar) row.findViewById(R.id.pb_progress)).getProgress());
        assertEquals(downloads.getString(R.string.pause), ((TextView) row.findViewById(R.id.tv_news_subjoin)).getText().toString());
        ListView list = downloads.findViewById(R.id.lv_content);
        list.performItemClick(row, 0, 0);
        waitFor("the download to finish", () -> new MyDownloadTable().getDownloadNews(VIDEO).state == 0);
        // A full match shows the rest was appended from byte 4096 onwards, not downloaded again
        // over it.
        assertArrayEquals(video, Files.readAllBytes(new File(info.filePath).toPath()));

        downloads.findViewById(R.id.right_btn).performClick();
        // Notifications already recorded are counted, so skip(told) looks only at the ones the
        // delete causes.
        int told = shadowOf(app.getContentResolver()).getNotifiedUris().size();
        downloadRow(downloads).findViewById(R.id.iv_news_delete).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(null, new MyDownloadTable().getDownloadNews(VIDEO));
        // the table's observers hear of the delete
        assertTrue(shadowOf(app.getContentResolver()).getNotifiedUris().stream().skip(told)
                .anyMatch(n -> n.uri.toString().startsWith(MyDownloadTable.CONTENT_URI.toString())));
        assertFalse(new File(info.filePath).exists());
    }

    @Test
    public void aRunningDownloadShowsItsSpeedBesideAPausedOne() throws Exception {
        openFromTheList();
        NewsSimpleInfo news = new NewsSimpleTable().getNewsInfo(VIDEO);
        String url = new NewsDetailTable().getNewsDetailInfo(VIDEO).videoUrl;
        // Both entries start with 4 KB on disk. news.time becomes "0" after the first pass, so the
        // second entry, n0, carries time "0".
        for (String id : new String[] { VIDEO, "n0" }) { // the video, and an older one, stopped after 4 KB
            news.newsId = id;
            DownloadNewsInfo info = DownloadNewsInfo.createFromNewsSimpleInfo(news, url, 1, served().length);
            new MyDownloadTable().insert(info, true);
            Files.write(new File(info.filePath).toPath(), Arrays.copyOf(served(), 4096));
            news.time = "0";
        }
        // Port 0 picks a free port. The socket never accepts a connection, so the resumed request
        // stalls and the download keeps running with no bytes received. The socket closes when the
        // block ends, after the check.
        try (ServerSocket silent = new ServerSocket(0)) { // the video resumes from a server that is slow to answer
            new NewsDetailTable().updataVideoUrl(VIDEO, "http://127.0.0.1:" + silent.getLocalPort() + "/v.mp4");
            waitFor("the download service", () -> app.getVDServiceBinder(null) != null);
            app.getVDServiceBinder(null).startDownload(VIDEO);
            MyDownloadActivity downloads = start(MyDownloadActivity.class, new Intent(app, MyDownloadActivity.class));
            // listed above the paused one, it shows its speed
            assertEquals("0.0kb/s", ((TextView) downloadRow(downloads).findViewById(R.id.tv_news_subjoin)).getText().toString());
        }
    }
}
