/*
 * Shows one video news item, whose id arrives as the NEWS_ID extra, with custom playback controls
 * over a VideoView and a pull-to-refresh list of recommended news and comments below it. Details
 * come from the local NewsDetailTable when cached. Otherwise they are requested from the network,
 * and the recommend and hot-comment requests are chained from that reply. The Handler field drives
 * the playback UI: message 0 is a self-repeating 500 ms progress tick, 1 resets the time and seek
 * bar to zero, and 2 hides the controls. Favourite, report, share, comment and download actions go
 * through requests or other activities. The orientation toggle switches the video area between a
 * 230 dp strip and full screen.
 */
package com.raldevan.caijie.activity.channel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.CJApplication.OnVDServiceBinderListener;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.activity.login.LoginActivity;
import com.raldevan.caijie.aidl.VideoDownloadServiceBinder;
import com.raldevan.caijie.bean.CommentInfo;
import com.raldevan.caijie.bean.NewsDetailInfo;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.database.NewsDetailTable;
import com.raldevan.caijie.database.NewsSimpleTable;
import com.raldevan.caijie.datareport.DataReportManager;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.news.GetAllCommentListRequest;
import com.raldevan.caijie.request.news.GetAllCommentListRequest.OnGetAllCommentListener;
import com.raldevan.caijie.request.news.GetBaseCommentListRequest;
import com.raldevan.caijie.request.news.GetBaseCommentListRequest.OnGetHotCommentListener;
import com.raldevan.caijie.request.news.GetNewsDetailInfoRequest;
import com.raldevan.caijie.request.news.GetNewsDetailInfoRequest.OnGetNewsDetailInfoListener;
import com.raldevan.caijie.request.news.GetRecommendNewsListRequest;
import com.raldevan.caijie.request.news.GetRecommendNewsListRequest.OnGetRecommendNewsListener;
import com.raldevan.caijie.request.users.ChangeFavouriteRequest;
import com.raldevan.caijie.request.users.ChangeFavouriteRequest.OnChangeFavouriteListener;
import com.raldevan.caijie.request.users.IsMyFavouriteRequest;
import com.raldevan.caijie.request.users.IsMyFavouriteRequest.OnIsMyFavouriteListener;
import com.raldevan.caijie.utils.CommonDialog;
import com.raldevan.caijie.utils.CommonDialog.onButtonClickListener;
import com.raldevan.caijie.utils.ImageDownloadHelper;
import com.raldevan.caijie.utils.NetUtils;
import com.raldevan.caijie.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类描述：视频详情页
 */
@ContentView(R.layout.activity_video_detail)
public class VideoDetailActivity extends BaseActivity implements OnClickListener,
        OnGetNewsDetailInfoListener, OnGetRecommendNewsListener, OnGetHotCommentListener, OnGetAllCommentListener, OnChangeFavouriteListener, OnIsMyFavouriteListener, OnVDServiceBinderListener
{
    /**
     * The annotated view fields are read from initView onward, so they must already be bound from
     * the layout named in ContentView when onCreate calls it.
     */
    @ViewInject(R.id.ib_back)
    private ImageButton mIbBack;
    @ViewInject(R.id.listview)
    private PullToRefreshListView mLvContent;
    @ViewInject(R.id.tv_title)
    private TextView mTvTitle;
    @ViewInject(R.id.tv_time)
    private TextView mTvTime;
    @ViewInject(R.id.tv_accessory)
    private TextView mTvAccessory;
    @ViewInject(R.id.tv_describe)
    private TextView mTvDescribe;
    @ViewInject(R.id.iv_cover)
    private ImageView mIvCover;
    /**
     * Its MediaPlayer is captured in the prepared listener so that the silence toggle can change
     * the volume later.
     */
    @ViewInject(R.id.vv_video)
    private VideoView mVideoView;
    @ViewInject(R.id.ib_download)
    private ImageButton mIbDownLoad;
    @ViewInject(R.id.ib_comment)
    private ImageButton mIbComment;
    @ViewInject(R.id.ib_share)
    private ImageButton mIbShare;
    @ViewInject(R.id.ib_favorite)
    private ImageButton mIbFavorite;
    @ViewInject(R.id.ib_inform)
    private ImageButton mIbInform;
    @ViewInject(R.id.ib_play)
    private ImageButton mIbPlay;
    /**
     * Container whose layout params are swapped between a fixed 230 dp height in portrait and
     * MATCH_PARENT in landscape.
     */
    @ViewInject(R.id.rl_video)
    private View mVVideo;
    @ViewInject(R.id.ib_scaling)
    private ImageButton mIbScaling;
    @ViewInject(R.id.ib_silence)
    private ImageButton mIbSilence;
    @ViewInject(R.id.tv_video_time_curr)
    private TextView mTvTimeCurr;
    @ViewInject(R.id.tv_video_time_len)
    private TextView mTvTimeLen;
    /**
     * Works in milliseconds: its max is the VideoView duration and the progress tick sets its
     * progress to the current position.
     */
    @ViewInject(R.id.progresssvideo)
    private SeekBar mSeekbar;
    @ViewInject(R.id.pb_loading)
    private ProgressBar mPbLoading;
    @ViewInject(R.id.rl_title)
    private View mVTitle;
    /**
     * Control strip that showPross shows and hides together with the play button.
     */
    @ViewInject(R.id.pross_layout)
    private View mProssLayout;
    @ViewInject(R.id.underline)
    private View mUnderline;
    /**
     * Created in initView with the news id and attached in initList; it is fed whole lists by
     * setNewsData and setCommentData.
     */
    private VideoDetailAdapter mAdapter;
    @ViewInject(R.id.rl_menu)
    private View mVMenu;

    /**
     * Required; every request and the cache lookup are keyed by it.
     */
    private String mNewsId;
    /**
     * Null until it is read from the cache or the detail reply arrives; the play, share and
     * download paths read it.
     */
    private NewsDetailInfo mNewsDetailInfo;
    private List<NewsSimpleInfo> mRecommendNewsInfos;
    private List<NewsSimpleInfo> mRelatedNewsInfos;
    private List<CommentInfo> mHotCommentInfos;
    /**
     * Newest comments in display order. Its last element's id is the cursor for loading more, and
     * a comment the user just posted is inserted at index 0.
     */
    private List<CommentInfo> mNewCommentInfos;
    private int mTotalCommentCount;
    /**
     * Changed only after the server answers, never on the click itself.
     */
    private boolean mIsFavourite = false;
    /**
     * Applied when the player is prepared and each time the silence button is toggled.
     */
    private boolean mIsSilence = false; // 是否静音
    public static final String NEWS_ID = "news_id";
    /**
     * Whether the play button and control strip are visible; showPross keeps this in step with the
     * views.
     */
    private boolean isShow = true;
    /**
     * Null until the first onPrepared; the silence toggle touches it only when non-null.
     */
    private MediaPlayer mMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without an id nothing can be loaded, so the page closes at once.
        mNewsId = getIntent().getStringExtra(NEWS_ID);
        if (mNewsId == null)
        {
            finish();
            return;
        }

        // initView must run first because initData attaches mAdapter, which initView creates.
        initView();
        initData();
    }

    public void initData()
    {
        initList();
        // Cache first: a stored detail fills the page at once and skips the detail request.
        NewsDetailTable newsTable = new NewsDetailTable();
        mNewsDetailInfo = newsTable.getNewsDetailInfo(mNewsId);
        if (null == mNewsDetailInfo)
        {
            // Network path; recommend and comment loading then start from onGetNewsDetailInfo once
            // the detail has arrived.
            getNewsDetailInfo();
        }
        else
        {
            initDetailInfoView();
            mIbPlay.setVisibility(View.VISIBLE);
            new ImageDownloadHelper(this, mIvCover, mNewsDetailInfo.videoCover, R.drawable.default_img)
                    .run();
            getRecommendNews();
            getHotCommentList();
        }
        // Favourite state is asked for on both paths, with whatever login user id is current, even
        // an empty one.
        isFavourite();
    }

    /**
     * Fills the header texts from mNewsDetailInfo and does nothing while it is null.
     */
    private void initDetailInfoView()
    {
        if (null != mNewsDetailInfo)
        {
            mTvTitle.setText(mNewsDetailInfo.title);
            mTvTime.setText(Utils.getNewsDate(mNewsDetailInfo.time));
            mTvAccessory.setText(mNewsDetailInfo.source);
            // Only a non-null empty description hides the view; a null description takes the else
            // branch and is set as the text.
            if (mNewsDetailInfo.description != null && mNewsDetailInfo.description.isEmpty())
            {
                mTvDescribe.setVisibility(View.GONE);
            }
            else
            {
                mTvDescribe.setVisibility(View.VISIBLE);
                mTvDescribe.setText(mNewsDetailInfo.description);
            }
            // The duration is treated as seconds here, for example 3725 gives "1:02:05"; once
            // playback starts the tick overwrites it from the player's millisecond duration.
            mTvTimeLen.setText(dealSecondTime(mNewsDetailInfo.videoDuration));
        }
    }

    public void initView()
    {
        mAdapter = new VideoDetailAdapter(this, mNewsId);
        mIbFavorite.setSelected(mIsFavourite);

        // Only pulling past the end of the list triggers a refresh, which loads older comments.
        mLvContent.setMode(Mode.PULL_FROM_END);
        mLvContent.setOnRefreshListener(new OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // The id of the last loaded comment is the cursor for the next page.
                if (mNewCommentInfos != null && mNewCommentInfos.size() > 0)
                {
                    CommentInfo commentInfo = mNewCommentInfos.get(mNewCommentInfos.size() - 1);
                    getMoreComment(commentInfo.commentId);
                }
                else
                {
                    //如果当前已无评论直接提示
                    Handler handler = new Handler()
                    {
                        @Override
                        public void handleMessage(Message msg)
                        {
                            mLvContent.onRefreshComplete();
                            Toast.makeText(VideoDetailActivity.this, R.string.no_more_comment,
                                    Toast.LENGTH_SHORT).show();
                        }
                    };
                    handler.sendEmptyMessageDelayed(0, 100);
                }
            }
        });

        mIbBack.setOnClickListener(this);
        mIbDownLoad.setOnClickListener(this);
        mIbComment.setOnClickListener(this);
        mIbShare.setOnClickListener(this);
        mIbFavorite.setOnClickListener(this);
        mIbInform.setOnClickListener(this);
        mVideoView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // While playing, each tap toggles the controls, and showing them also schedules an
                // auto-hide after 5 s. While not playing, a tap always shows them. Returning false
                // leaves the touch unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if (mVideoView.isPlaying())
                    {
                        if (isShow)
                        {
                            showPross(false);
                        }
                        else
                        {
                            showPross(true);
                            hander.sendEmptyMessageDelayed(2, 5000);
                        }
                    }
                    else
                    {
                        showPross(true);
                    }
                }
                return false;
            }
        });
        mIbPlay.setOnClickListener(this);// 播放暂停
        mIbSilence.setOnClickListener(this);// 静音
        mIbScaling.setOnClickListener(this);// 放大缩小
        // Stops the progress tick, then posts message 1 so the time label and seek bar go back to
        // zero, and shows the controls with the cover.
        mVideoView.setOnCompletionListener(new OnCompletionListener()
        {

            @Override
            public void onCompletion(MediaPlayer mp)
            {// 播放完毕的监听
                mIbPlay.setVisibility(View.VISIBLE);
                mIvCover.setVisibility(View.VISIBLE);
                hander.removeMessages(0);
                hander.sendEmptyMessage(1);
                isShow = true;
                showPross(isShow);
            }
        });
        // Shows the controls and hides the spinner. Returning false reports the error as not
        // handled here.
        mVideoView.setOnErrorListener(new OnErrorListener()
        {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {// 播放出错的监听
                mIbPlay.setVisibility(View.VISIBLE);
                mPbLoading.setVisibility(View.GONE);
                isShow = true;
                showPross(isShow);
                return false;
            }
        });
        // Applies any pending mute, keeps the player for later volume changes, hides the loading
        // spinner and sizes the seek bar to the duration in milliseconds.
        mVideoView.setOnPreparedListener(new OnPreparedListener()
        {

            @Override
            public void onPrepared(MediaPlayer mp)
            {// 播放准备完毕的监听
                if (mIsSilence)
                {
                    mp.setVolume(0.0f, 0.0f);
                }
                mMediaPlayer = mp;
                mPbLoading.setVisibility(View.GONE);
                mIbPlay.setBackgroundResource(R.drawable.btn_pause_bg);
                mSeekbar.setMax(mVideoView.getDuration());
            }
        });
        mSeekbar.setOnSeekBarChangeListener(change);// 滑动条拖动监听
    }

    /**
     * Sets isShow and shows or hides the play button and control strip together; the button's icon
     * follows the real playing state, not the flag.
     */
    private void showPross(boolean flag)
    {
        isShow = flag;
        if (isShow)
        {
            mIbPlay.setVisibility(View.VISIBLE);
            mProssLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            mIbPlay.setVisibility(View.INVISIBLE);
            mProssLayout.setVisibility(View.INVISIBLE);
        }
        if (mVideoView.isPlaying())
        {
            mIbPlay.setBackgroundResource(R.drawable.btn_pause_bg);
        }
        else
        {
            mIbPlay.setBackgroundResource(R.drawable.btn_play_bg);
        }
    }

    // 滑动条事件
    private OnSeekBarChangeListener change = new OnSeekBarChangeListener()
    {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            int progress = seekBar.getProgress();
            Log.d("seek", "start seek to " + progress);
            if (mVideoView != null && mVideoView.isPlaying())
            {
                mVideoView.seekTo(progress);
                mSeekbar.setProgress(progress);
                Log.d("seek", "seek to end" + progress);
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
        }
    };

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_inform:
                // An empty login user id means nobody is logged in, so the login page opens
                // instead of the report page.
                if (CJApplication.getLoginUserId().isEmpty())
                {
                    Toast.makeText(CJApplication.getInst(), R.string.need_login, Toast.LENGTH_SHORT)
                            .show();
                    
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(this, NewsAccusationActivity.class);
                    intent.putExtra(NEWS_ID, mNewsId);
                    startActivity(intent);
                }
                break;
            case R.id.ib_favorite:
                // Asks for the opposite of the current state; the button and flag update only in
                // onChangeFavourite after a successful reply.
                setFavourite(!mIsFavourite);
                break;
            case R.id.ib_share:
                DataReportManager.saveDataReport(DataReportManager.Page.PageNewsDetail,
                        DataReportManager.Action.ActionShareNews, mNewsId);
                if (mNewsDetailInfo != null)
                    showShareView(mNewsDetailInfo);
                break;
            case R.id.ib_comment:
                sendComment();
                break;
            case R.id.ib_download:
                // On Wi-Fi the download starts directly; otherwise the dialog is shown with isPlay
                // false, so confirming downloads.
                if (NetUtils.isWifi())
                {
                    downloadVideo();
                }
                else
                {
                    showNoWifiDialog(false);
                }
                break;
            case R.id.ib_play:
                // A URL starting with "http" (which also covers "https") needs Wi-Fi or
                // confirmation. Pausing a playing video or an empty URL skips the dialog, and any
                // other URL plays directly.
                if (mNewsDetailInfo.videoUrl.startsWith("http"))
                {
                    if (NetUtils.isWifi() || mVideoView.isPlaying()
                            || mNewsDetailInfo.videoUrl.isEmpty())
                    {
                        playVideo();
                    }
                    else
                    {
                        showNoWifiDialog(true);
                    }
                }
                else
                {
                    playVideo();
                }
                break;
            case R.id.ib_scaling:
                // Only requests the orientation; the layout change itself is done in
                // onConfigurationChanged.
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                else
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case R.id.ib_silence:
                // Unmuting scales the player volume by the music stream's current level over its
                // max, for example 9 of 15 gives 0.6. It also calls start, so unmuting resumes a
                // paused video.
                mIsSilence = !mIsSilence;
                if (mIsSilence)
                {
                    if (mMediaPlayer != null)
                    {
                        mMediaPlayer.setVolume(0.0f, 0.0f);
                    }
                    mIbSilence.setBackgroundResource(R.drawable.icon_silence_c);
                }
                else
                {
                    AudioManager mAudioManager;
                    mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (mMediaPlayer != null)
                    {
                        mMediaPlayer.setVolume((float) current / max, (float) current / max);
                        mMediaPlayer.start();
                    }
                    mIbSilence.setBackgroundResource(R.drawable.icon_silence_n);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Login gate as for reporting. Request code 5 is what onActivityResult checks to pick up the
     * posted comment.
     */
    public void sendComment()
    {
        if (CJApplication.getLoginUserId().isEmpty())
        {
            Toast.makeText(CJApplication.getInst(), R.string.need_login, Toast.LENGTH_SHORT).show();
            
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(this, NewsCommentActivity.class);
            intent.putExtra(NEWS_ID, mNewsId);
            startActivityForResult(intent, 5);
            overridePendingTransition(0, 0);
        }
    }
    /**
     * Toggles playback. The start branch needs the video to be stopped and a non-empty URL.
     * Otherwise it pauses, which also happens for an empty URL while nothing plays, keeps the
     * controls up and cancels the pending auto-hide.
     */
    private void playVideo()
    {
        if (!mVideoView.isPlaying() && !mNewsDetailInfo.videoUrl.isEmpty())
        {
            // Position 0 means nothing has been loaded yet, so the URI is set and the spinner
            // shown; a paused video resumes from its position without reloading.
            if (mVideoView.getCurrentPosition() == 0)
            {
                try
                {
                    mVideoView.setVideoURI(Uri.parse(mNewsDetailInfo.videoUrl));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                mPbLoading.setVisibility(View.VISIBLE);
            }
            mIvCover.setVisibility(View.GONE);
            mVideoView.start();
            seekBarRun();
            showPross(true);
            // Message 2 hides the controls after 5 s unless a pause removes it first.
            hander.sendEmptyMessageDelayed(2, 5000);
        }
        else
        {
            mIvCover.setVisibility(View.GONE);
            mVideoView.pause();
            isShow = true;
            showPross(isShow);
            hander.removeMessages(2);
        }
    }

    /**
     * Nothing happens when the detail is not loaded yet or no binder is returned; onBinder repeats
     * the same start steps.
     */
    private void downloadVideo()
    {
        if (mNewsDetailInfo != null)
        {
            VideoDownloadServiceBinder vdb = CJApplication.getInst().getVDServiceBinder(this);
            if (vdb != null)
            {
                try
                {
                    vdb.startDownload(mNewsDetailInfo.newsId);
                    Toast.makeText(this, R.string.download_progress, Toast.LENGTH_SHORT).show();
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * isPlay chooses what the confirm button does: play when true, download when false. Either
     * button closes the dialog.
     */
    private void showNoWifiDialog(final boolean isPlay)
    {
        final CommonDialog dialog = new CommonDialog(VideoDetailActivity.this,
                getString(R.string.remind), getString(R.string.no_wifi_remind));
        dialog.setOnButtonClickListener(new onButtonClickListener()
        {

            @Override
            public void onClick(View v, boolean yesOnclick)
            {
                if (yesOnclick)
                {
                    if (isPlay)
                    {
                        playVideo();
                    }
                    else
                    {
                        downloadVideo();
                    }
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Removing any queued tick first keeps a single tick chain running however often play is
     * pressed.
     */
    private void seekBarRun()
    {
        hander.removeMessages(0);
        hander.sendEmptyMessage(0);
    }

    /**
     * Handles message 0 (progress tick), 1 (reset the time and bar to zero) and 2 (hide the
     * controls); other codes are ignored.
     */
    Handler hander = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 0)
            {
                // Re-queued first, so the tick keeps going every 500 ms until message 0 is removed
                // on completion or destroy.
                hander.sendEmptyMessageDelayed(0, 500);
                int current = mVideoView.getCurrentPosition();
                Log.i("isPlaying", "current=" + current);
                // The max can still be 0 if ticking began before the player was prepared, so it is
                // filled in once a duration is known.
                if (mSeekbar.getMax() == 0)
                {
                    mSeekbar.setMax(mVideoView.getDuration());
                }
                if (mVideoView.getDuration() != 0)
                {
                    mTvTimeLen.setText(dealTime(mVideoView.getDuration()));
                }
                mSeekbar.setProgress(current);
                mTvTimeCurr.setText(dealTime(current));
            }
            else if (msg.what == 1)
            {
                mTvTimeCurr.setText(dealTime(0));
                mSeekbar.setProgress(0);
            }
            else if (msg.what == 2)
            {
                isShow = false;
                showPross(isShow);
            }
        }
    };

    /**
     * Formats a count of seconds as h:mm:ss with unpadded hours, for example 59 gives "0:00:59"
     * and 7322 gives "2:02:02".
     */
    private String dealSecondTime(long s)
    {
        int hh = (int) (s / 60 / 60);
        int mm = (int) (s / 60 % 60);
        int ss = (int) (s % 60);
        return new StringBuilder().append(hh).append(":")
                .append(mm > 9 ? mm : ("0" + mm)).append(":")
                .append(ss > 9 ? ss : ("0" + ss)).toString();
    }
    /**
     * Same format, but the input is milliseconds, for example 125000 gives "0:02:05".
     */
    private String dealTime(long s)
    {
        int hh = (int) (s / 1000 / 60 / 60);
        int mm = (int) (s / 1000 / 60 % 60);
        int ss = (int) (s / 1000 % 60);
        return new StringBuilder().append(hh).append(":")
                .append(mm > 9 ? mm : ("0" + mm)).append(":")
                .append(ss > 9 ? ss : ("0" + ss)).toString();
    }

    @Override
    public void onBackPressed()
    {
        // In landscape, back first returns to portrait instead of leaving the page.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy()
    {
        // The progress tick re-queues itself; it ends with the page.
        hander.removeMessages(0);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Reads the orientation from the current resources rather than from newConfig. Landscape
        // hides everything but the video area and makes it full screen, and portrait restores it
        // all.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {// 横屏
            mVTitle.setVisibility(View.GONE);
            mTvDescribe.setVisibility(View.GONE);
            mUnderline.setVisibility(View.GONE);
            mLvContent.setVisibility(View.GONE);
            mVMenu.setVisibility(View.GONE);
            mIbScaling.setBackgroundResource(R.drawable.icon_to_small);
            setVideoViewMatchParent();
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {// 竖屏
            mVTitle.setVisibility(View.VISIBLE);
            mTvDescribe.setVisibility(View.VISIBLE);
            mUnderline.setVisibility(View.VISIBLE);
            mLvContent.setVisibility(View.VISIBLE);
            mVMenu.setVisibility(View.VISIBLE);
            mIbScaling.setBackgroundResource(R.drawable.icon_to_big);
            setVideoViewHeight();
        }
        super.onConfigurationChanged(newConfig);
    }

    private void setVideoViewHeight()
    {
        // A mask of FULLSCREEN with value 0 clears the full-screen flag.
        getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(this, 230));
        mVVideo.setLayoutParams(lp);
    }

    private void setVideoViewMatchParent()
    {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mVVideo.setLayoutParams(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the comment page started with code 5 is handled. A returned "comment_info" is put
        // at the top of the new comments, and the total count is left as it was.
        if (requestCode == 5)
        {
            if (mNewCommentInfos == null)
            {
                mNewCommentInfos = new ArrayList<CommentInfo>();
            }
            if (data != null)
            {
                CommentInfo commentInfo = (CommentInfo) data.getSerializableExtra("comment_info");
                if (commentInfo != null)
                {
                    mNewCommentInfos.add(0, commentInfo);
                    mAdapter.setCommentData(mHotCommentInfos, mNewCommentInfos, mTotalCommentCount);
                }
            }
        }
    }

    /**
     * Each request method sets its fields and sends; the reply comes back through the matching
     * listener method this activity implements.
     */
    public void getNewsDetailInfo()
    {
        GetNewsDetailInfoRequest request = new GetNewsDetailInfoRequest(this);
        request.reqNewsId = mNewsId;
        sendRequest(request);
    }

    public void getRecommendNews()
    {
        GetRecommendNewsListRequest request = new GetRecommendNewsListRequest(this);
        request.reqNewsId = mNewsId;
        sendRequest(request);
    }

    public void getHotCommentList()
    {
        GetBaseCommentListRequest request = new GetBaseCommentListRequest(this);
        request.reqNewsId = mNewsId;
        sendRequest(request);
    }

    /**
     * The comment id is the paging cursor, and the count of -10 asks for up to ten comments after
     * it.
     */
    public void getMoreComment(String commentId)
    {
        GetAllCommentListRequest request = new GetAllCommentListRequest(this);
        request.reqCommentId = commentId;
        request.reqNewsId = mNewsId;
        // 负数，评论ID之后若干个评论
        // 正数，评论ID之前若干个评论
        request.reqMaxCount = -10;
        sendRequest(request);
    }

    public void setFavourite(boolean isFavourite)
    {
        ChangeFavouriteRequest request = new ChangeFavouriteRequest(this);
        request.reqNewsId = mNewsId;
        request.reqUserId = CJApplication.getLoginUserId();
        // 1 adds and 0 removes; the report logs "add" or "delete" when the request is sent, before
        // any reply.
        request.reqOpt = isFavourite ? 1 : 0;
        sendRequest(request);
        DataReportManager.saveDataReport(DataReportManager.Page.PageNewsDetail,
                DataReportManager.Action.ActionFav, isFavourite ? "add" : "delete");
    }

    public void isFavourite()
    {
        IsMyFavouriteRequest request = new IsMyFavouriteRequest(this);
        request.reqNewsId = mNewsId;
        request.reqUserId = CJApplication.getLoginUserId();
        sendRequest(request);
    }

    /**
     * Shared by every request type, so any failure also ends an ongoing pull refresh.
     */
    @Override
    public void onRequestError(RequestBase request)
    {
        mLvContent.onRefreshComplete();
        RequestErrorHelper.requestErrorhandler(request, true);
    }

    /**
     * Stores the fetched detail in the table so the next opening of this news takes the cache
     * path, then starts the recommend and hot-comment requests.
     */
    @Override
    public void onGetNewsDetailInfo(GetNewsDetailInfoRequest request)
    {
        mNewsDetailInfo = request.repDetailInfo;
        initDetailInfoView();
        NewsDetailTable newsTable = new NewsDetailTable();
        newsTable.insert(mNewsDetailInfo);
        mIbPlay.setVisibility(View.VISIBLE);
        new ImageDownloadHelper(this, mIvCover, mNewsDetailInfo.videoCover, R.drawable.default_img)
                .run();
        getRecommendNews();
        getHotCommentList();
    }

    private void initList()
    {
        mLvContent.setAdapter(mAdapter);
    }

    @Override
    public void onGetRecommendNews(GetRecommendNewsListRequest request)
    {
        mRecommendNewsInfos = request.repRecommendNewsList;
        mRelatedNewsInfos = request.repRelateNewsList;
        
        mAdapter.setNewsData(mRecommendNewsInfos, mRelatedNewsInfos);
    }

    /**
     * Replaces both comment lists and stores the total in NewsSimpleTable, which keeps the list
     * item's comment count in step.
     */
    @Override
    public void onGetHotComment(GetBaseCommentListRequest request)
    {
        mHotCommentInfos = request.repHotCommentList;
        mNewCommentInfos = request.repNewCommentList;
        mTotalCommentCount = request.repTotal;
        NewsSimpleTable newsSimpleTable = new NewsSimpleTable();
        newsSimpleTable.updataNewsCommentNum(mNewsId, request.repTotal);
        mAdapter.setCommentData(mHotCommentInfos, mNewCommentInfos, mTotalCommentCount);
    }

    /**
     * Appends the older page to mNewCommentInfos. When the page is non-empty the selection moves
     * one row past the first visible one, for example from 7 to 8; an empty page shows the
     * no-more-comments toast instead.
     */
    @Override
    public void onGetAllComment(GetAllCommentListRequest request)
    {
        mTotalCommentCount = request.repTotal;
        NewsSimpleTable table = new NewsSimpleTable();
        table.updataNewsCommentNum(mNewsId, request.repTotal);

        mLvContent.onRefreshComplete();
        mNewCommentInfos.addAll(request.repNewCommentList);
        int listviewIndex = mLvContent.getRefreshableView().getFirstVisiblePosition();
        if (request.repNewCommentList.size() > 0)
        {
            mAdapter.setCommentData(mHotCommentInfos, mNewCommentInfos, mTotalCommentCount);
            mLvContent.getRefreshableView().setSelection(++listviewIndex);
        }
        else
        {
            Toast.makeText(this, R.string.no_more_comment, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onChangeFavourite(ChangeFavouriteRequest request)
    {
        // A result of 0 means success, and the sent opt tells add from remove; any other result
        // leaves the flag and button unchanged.
        if (request.repResutl == 0 && request.reqOpt == 0)
        {
            mIsFavourite = false;
            mIbFavorite.setSelected(false);
            Toast.makeText(this, R.string.cancel_favorite, Toast.LENGTH_SHORT).show();
        }
        else if (request.repResutl == 0 && request.reqOpt == 1)
        {
            mIsFavourite = true;
            mIbFavorite.setSelected(true);
            Toast.makeText(this, R.string.favorite_success, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onIsMyFavourite(IsMyFavouriteRequest request)
    {
        // A result of 0 means the news is already a favourite; any other value counts as not one.
        mIsFavourite = request.repResult == 0;
        if (request.repResult == 0)
        {
            mIbFavorite.setSelected(true);
        }
        else
        {
            mIbFavorite.setSelected(false);
        }
    }

    /**
     * Repeats downloadVideo's start steps, again only when the detail is loaded and a binder is
     * returned.
     */
    @Override
    public void onBinder()
    {
        if (mNewsDetailInfo != null)
        {
            VideoDownloadServiceBinder vdb = CJApplication.getInst().getVDServiceBinder(this);
            if (vdb != null)
            {
                try
                {
                    vdb.startDownload(mNewsDetailInfo.newsId);
                    Toast.makeText(this, R.string.download_progress, Toast.LENGTH_SHORT).show();
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
