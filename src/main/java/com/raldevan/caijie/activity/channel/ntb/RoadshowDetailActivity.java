/*
 * Plays one roadshow video and shows a chat-style comment thread under it, for the item passed in
 * the launching intent. The video detail comes from the local RoadShowDetailTable when cached, or
 * from the server otherwise, and is then stored there. Comments load in pages anchored on the
 * first or last held comment, and a newly posted comment is fetched back the same way. A Handler
 * drives the progress bar and the auto-hiding of the playback controls, while the touch, play and
 * completion callbacks share the isShow flag to keep them in step. Rotation switches between a
 * 230dp video strip and a full-screen video.
 */
package com.raldevan.caijie.activity.channel.ntb;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.bean.CommentInfo;
import com.raldevan.caijie.bean.NewsDetailInfo;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.database.RoadShowDetailTable;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.threeboard.GetRoadshowCommentListRequest;
import com.raldevan.caijie.request.threeboard.GetRoadshowCommentListRequest.OnGetRoadshowCommentListener;
import com.raldevan.caijie.request.threeboard.GetRoadshowDetailInfoRequest;
import com.raldevan.caijie.request.threeboard.GetRoadshowDetailInfoRequest.OnGetRoadshowDetailInfoListener;
import com.raldevan.caijie.request.users.RoadShowCommentRequest;
import com.raldevan.caijie.request.users.RoadShowCommentRequest.OnRoadShowCommentListener;
import com.raldevan.caijie.utils.ImageDownloadHelper;
import com.raldevan.caijie.utils.Utils;
import com.raldevan.caijie.view.InputFaceView;
import com.raldevan.caijie.view.RoundImageView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 报道详细页
 * activity_roadshow_detail.xml
 * list_item_dialogue.xml
 *
 */
@ContentView(R.layout.activity_roadshow_detail)
public class RoadshowDetailActivity extends BaseActivity implements
		OnClickListener, OnGetRoadshowDetailInfoListener,
		OnGetRoadshowCommentListener, OnRoadShowCommentListener {

	/**
	 * Intent extra key under which the caller must put a serializable NewsSimpleInfo; without it
	 * the page finishes at once.
	 */
	public static final String NEWS_SIMPLE_INFO = "news_simple_info";

	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;
	@ViewInject(R.id.header_title)
	private TextView mTvTitle;
	@ViewInject(R.id.iv_cover)
	private ImageView mIvCover;
	@ViewInject(R.id.ib_play)
	private ImageButton mIbPlay;
	@ViewInject(R.id.pb_loading)
	private ProgressBar mPbLoading;
	@ViewInject(R.id.lv_comment)
	private PullToRefreshListView mLvComment;

	@ViewInject(R.id.et_comment)
	private EditText mEtComment;
	@ViewInject(R.id.tv_commit)
	private TextView mTvCommit;
	@ViewInject(R.id.ib_share)
	private ImageButton mIbShare;
	@ViewInject(R.id.ib_silence)
	private ImageButton mIbSilence;
	@ViewInject(R.id.ib_scaling)
	private ImageButton mIbScaling;
	@ViewInject(R.id.ib_face)
	private ImageButton mIbFace;
	@ViewInject(R.id.ifv_face)
	private InputFaceView mIfvFace;

	@ViewInject(R.id.ll_other)
	private View mVOther;
	@ViewInject(R.id.header)
	private View mVHeader;

	@ViewInject(R.id.tv_video_time_curr)
	private TextView mTvTimeCurr;
	@ViewInject(R.id.tv_video_time_len)
	private TextView mTvTimeLen;
	@ViewInject(R.id.pross_layout)
	private View mProssLayout;
	@ViewInject(R.id.progresssvideo)
	private SeekBar mSeekbar;
	@ViewInject(R.id.rl_video)
	private View mVVideo;

	@ViewInject(R.id.vv_video)
	private VideoView mVvVideo;

	private NewsSimpleInfo mNewsSimpleInfo;
	private NewsDetailInfo mNewsDetailInfo;
	/**
	 * Stored newest first: index 0 is the newest comment, and the adapter reverses the order so
	 * the newest sits at the bottom.
	 */
	private List<CommentInfo> mCommentInfos;
	private CommentAdapter mCommentAdapter;
	/**
	 * Loaded lazily on the first submit, then kept for the life of the page.
	 */
	private Set<String> mSensitiveWords;

	/**
	 * Null until the VideoView reports prepared; mute and unmute only reach the player after that.
	 */
	private MediaPlayer mMediaPlayer;

	private boolean mIsSilence = false;
	private boolean mIsFaceShow = false;
	/**
	 * Whether the play button and progress bar are visible; showPross keeps it in step with the
	 * views.
	 */
	private boolean isShow = true;

	private OnSeekBarChangeListener change = new OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Progress is in milliseconds because the bar's max is set to the video duration in
			// ms.
			int progress = seekBar.getProgress();
			Log.d("seek", "start seek to " + progress);
			// A drag is applied only while playing; when paused the video stays put and the next
			// 500ms tick moves the thumb back to the real position.
			if (mVvVideo != null && mVvVideo.isPlaying()) {
				mVvVideo.seekTo(progress);
				mSeekbar.setProgress(progress);
				Log.d("seek", "seek to end" + progress);
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}
	};
	// 0: refresh progress every 500ms, 1: reset progress, 2: hide controls
	Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Re-queues itself first, so the tick keeps running until message 0 is removed on
				// completion, on a new start, or on destroy.
				hander.sendEmptyMessageDelayed(0, 500);
				int current = mVvVideo.getCurrentPosition();
				Log.i("isPlaying", "current=" + current);
				// Duration may still be unknown when playback starts, so the max is filled in on
				// the first tick that finds it unset.
				if (mSeekbar.getMax() == 0) {
					mSeekbar.setMax(mVvVideo.getDuration());
				}
				mTvTimeLen.setText(dealTime(mVvVideo.getDuration()));
				mSeekbar.setProgress(current);
				mTvTimeCurr.setText(dealTime(current));
			} else if (msg.what == 1) {
				// Sent on completion to show 0:00:00 and an empty bar after the tick is stopped.
				mTvTimeCurr.setText(dealTime(0));
				mSeekbar.setProgress(0);
			} else if (msg.what == 2) {
				// Posted 5 seconds after the controls are shown during playback; removed when the
				// user pauses so they stay visible.
				isShow = false;
				showPross(false);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTvTitle.setText(R.string.ntb_item_online);
		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);
		mTvLeft.setOnClickListener(this);
		mEtComment.requestFocus();

		// With no extra the page finishes and none of the listeners below are wired.
		mNewsSimpleInfo = (NewsSimpleInfo) getIntent().getSerializableExtra(NEWS_SIMPLE_INFO);
		if (mNewsSimpleInfo == null) {
			finish();
		} else {
			RoadShowDetailTable table = new RoadShowDetailTable();
			// A cached detail skips the network call; otherwise onGetNewsDetailInfo fills in the
			// same views later and caches the result.
			mNewsDetailInfo = table.getNewsDetailInfo(mNewsSimpleInfo.newsId);
			if(mNewsDetailInfo == null) {
				getDetailInfo();
			} else {
				mTvTimeLen.setText(dealTime(mNewsDetailInfo.videoDuration));
				mIbPlay.setVisibility(View.VISIBLE);
				new ImageDownloadHelper(this, mIvCover, mNewsDetailInfo.videoCover, R.drawable.default_img).run();
			}

			mIfvFace.setEditText(mEtComment);
			mIbPlay.setOnClickListener(this);
			mTvCommit.setOnClickListener(this);
			mIbShare.setOnClickListener(this);
			mIbSilence.setOnClickListener(this);
			mIbScaling.setOnClickListener(this);
			mIbFace.setOnClickListener(this);
			mEtComment.setOnClickListener(this);
			mSeekbar.setOnSeekBarChangeListener(change);

			// Both directions use getCommentInfos: pull-down passes true, which anchors on the
			// oldest held comment, and pull-up passes false, which anchors on the newest.
			mLvComment.setMode(Mode.BOTH);
			mLvComment.setOnRefreshListener(new OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					getCommentInfos(true);
				}
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					getCommentInfos(false);
				}
			});
			// The first load runs with no comments held, so the anchor is empty and the reply
			// replaces the whole list.
			getCommentInfos(false);

			mVvVideo.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// While playing, a tap toggles the controls and schedules a hide when it shows
					// them; while stopped, a tap only shows them, with no hide timer.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (mVvVideo.isPlaying()) {
							if (isShow) {
								showPross(false);
							} else {
								showPross(true);
								hander.sendEmptyMessageDelayed(2, 5000);
							}
						} else {
							showPross(true);
						}
					}
					// Returning false leaves the touch unconsumed for the VideoView's own
					// handling.
					return false;
				}
			});

			mVvVideo.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mIbPlay.setVisibility(View.VISIBLE);
					mIvCover.setVisibility(View.VISIBLE);
					// Stops the 500ms tick before message 1 resets the time and bar, so the tick
					// cannot overwrite the reset.
					hander.removeMessages(0);
					hander.sendEmptyMessage(1);
					isShow = true;
					showPross(isShow);
				}
			});

			mVvVideo.setOnErrorListener(new OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mIbPlay.setVisibility(View.VISIBLE);
					mPbLoading.setVisibility(View.GONE);
					isShow = true;
					showPross(isShow);
					return false;
				}
			});

			mVvVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					// Applies a mute chosen before the player existed.
					if (mIsSilence) {
						mp.setVolume(0, 0);
					}
					mMediaPlayer = mp;
					mPbLoading.setVisibility(View.GONE);
					mIbPlay.setBackgroundResource(R.drawable.btn_pause_bg);
					// Sets the bar's max in milliseconds, matching the positions the tick writes.
					mSeekbar.setMax(mVvVideo.getDuration());
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// The progress tick re-queues itself; it ends with the page.
		hander.removeMessages(0);
		super.onDestroy();
	}

	public void getDetailInfo() {
		GetRoadshowDetailInfoRequest request = new GetRoadshowDetailInfoRequest(this);
		request.reqNewsId = mNewsSimpleInfo.newsId;
		sendRequest(request);
	}

	public void getCommentInfos(boolean isUpRefresh) {
		// With no comments held the anchor stays empty and the server is asked for a first page.
		String firstCommentId = "";
		if (mCommentInfos != null && mCommentInfos.size() > 0) {
			firstCommentId = mCommentInfos.get(0).commentId;
			if (isUpRefresh) {
				firstCommentId = mCommentInfos.get(mCommentInfos.size() - 1).commentId;
			}
		}
		GetRoadshowCommentListRequest request = new GetRoadshowCommentListRequest(this);
		request.reqNewsId = mNewsSimpleInfo.newsId;
		request.reqCommentId = firstCommentId;
		// The sign of the count tells onGetAllComment where to insert the page: negative
		// (pull-down) goes to the end of the list, positive to the front.
		request.reqMaxCount = isUpRefresh ? -10 : 10;
		sendRequest(request);
	}

	public void sendComment(String content) {
		RoadShowCommentRequest request = new RoadShowCommentRequest(this);
		// Posts as the logged-in user; the server reply arrives in onRoadShowComment.
		request.reqUserId = CJApplication.getLoginUserId();
		request.reqNewsId = mNewsSimpleInfo.newsId;
		request.reqContent = content;
		sendRequest(request);
	}

	@Override
	public void onRequestError(RequestBase request) {
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void onGetNewsDetailInfo(GetRoadshowDetailInfoRequest request) {
		// Ends any pull-to-refresh spinner, though this request is not started by a pull.
		mLvComment.onRefreshComplete();
		mNewsDetailInfo = request.repDetailInfo;
		mTvTimeLen.setText(dealTime(mNewsDetailInfo.videoDuration));
		mIbPlay.setVisibility(View.VISIBLE);
		new ImageDownloadHelper(this, mIvCover, mNewsDetailInfo.videoCover, R.drawable.default_img).run();

		RoadShowDetailTable table = new RoadShowDetailTable();
		// Caches the detail so the next visit to the same news id skips the network.
		table.insert(mNewsDetailInfo);
	}

	@Override
	public void onGetAllComment(GetRoadshowCommentListRequest request) {
		mLvComment.onRefreshComplete();
		// An empty anchor means a first load, so the whole list is replaced. Otherwise a newer page
		// goes to index 0, which the reversed adapter shows at the bottom, and an older page
		// (pull-down, negative count) to the end, shown at the top.
		if (request.reqCommentId.equals("")) {
			mCommentInfos = request.repNewCommentList;
		} else {
			// An empty page toasts and returns before the adapter is touched, so the list and
			// scroll position stay as they were.
			if (request.repNewCommentList.size() == 0) {
				Toast.makeText(this, R.string.no_more_comment, Toast.LENGTH_SHORT).show();
				return;
			}
			// Example: holding 10 comments, a pull-down page of 5 is added at index 10, and shows
			// above the current top row.
			mCommentInfos.addAll(request.reqMaxCount < 0 ? mCommentInfos.size() : 0, request.repNewCommentList);
		}
		if (mCommentAdapter == null) {
			mCommentAdapter = new CommentAdapter();
			mLvComment.setAdapter(mCommentAdapter);
		} else {
			mCommentAdapter.notifyDataSetChanged();
		}
		// After a first load, a newer page or a posted comment, the list scrolls to its last row,
		// which holds the newest comment.
		if (request.reqMaxCount > 0) {
			mLvComment.getRefreshableView().setSelection(mCommentInfos.size() - 1);
		}
	}

	@Override
	public void onRoadShowComment(RoadShowCommentRequest request) {
		mEtComment.setText("");
		// Re-fetches with a positive count anchored on the newest held comment, so the posted
		// comment arrives as a newer page and lands at the bottom.
		getCommentInfos(false);
	}

	/**
	 * Sets isShow as well as the views, so callers need not set it themselves; the play button
	 * shows pause while the video plays and play otherwise.
	 */
	private void showPross(boolean show) {
		isShow = show;
		if (show) {
			mIbPlay.setVisibility(View.VISIBLE);
			mProssLayout.setVisibility(View.VISIBLE);
		} else {
			mIbPlay.setVisibility(View.INVISIBLE);
			mProssLayout.setVisibility(View.INVISIBLE);
		}
		if (mVvVideo.isPlaying()) {
			mIbPlay.setBackgroundResource(R.drawable.btn_pause_bg);
		} else {
			mIbPlay.setBackgroundResource(R.drawable.btn_play_bg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn :
			finish();
			break;
		case R.id.tv_commit :
			String content = mEtComment.getText().toString();
			if (content.isEmpty()) {
				Toast.makeText(this, R.string.content_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			// The preference set is read once; an unset preference gives an empty set and every
			// non-empty comment passes.
			if (mSensitiveWords == null) {
				mSensitiveWords = Utils.getStringSetPreference("sensitive_words", new HashSet<String>());
			}
			for (String s : mSensitiveWords) {
				// A plain substring match: any stored word anywhere in the text blocks the post.
				if (content.contains(s)) {
					Toast.makeText(this, R.string.content_has_sensitive, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			sendComment(content);
			break;
		case R.id.ib_share :
			if (mNewsDetailInfo != null) {
				showShareView(mNewsDetailInfo);
			}
			break;
		case R.id.ib_play :
			// A detail not yet loaded or an empty video URL takes the pause branch, so pressing
			// play only reveals the controls.
			if (mVvVideo.isPlaying() || mNewsDetailInfo == null || mNewsDetailInfo.videoUrl.isEmpty()) {
				mIvCover.setVisibility(View.GONE);
				mVvVideo.pause();
				isShow = true;
				showPross(true);
				hander.removeMessages(2);
			} else {
				// Position 0 means nothing has played yet, so the URI is set and the spinner shown
				// until onPrepared hides it; a later press resumes where it paused.
				if (mVvVideo.getCurrentPosition() == 0) {
					try {
						mVvVideo.setVideoURI(Uri.parse(mNewsDetailInfo.videoUrl));
					} catch (Exception e) {
						e.printStackTrace();
					}
					mPbLoading.setVisibility(View.VISIBLE);
				}
				mIvCover.setVisibility(View.GONE);
				mVvVideo.start();
				// Restarts the 500ms tick, then shows the controls and schedules them to hide
				// after 5 seconds.
				seekBarRun();
				showPross(true);
				hander.sendEmptyMessageDelayed(2, 5000);
			}
			break;
		case R.id.ib_silence :
			// The flag is kept even before the player exists, so onPrepared can apply it.
			mIsSilence = !mIsSilence;
			if (mIsSilence) {
				if (mMediaPlayer != null) {
					mMediaPlayer.setVolume(0, 0);
				}
				mIbSilence.setBackgroundResource(R.drawable.icon_silence_c);
			} else {
				AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// Unmuting restores the player volume as the ratio of the current media-stream
				// level to its maximum, for example 5 of 15 gives about 0.33. It also calls
				// start(), which resumes playback.
				int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (mMediaPlayer != null) {
					mMediaPlayer.setVolume((float) currentVolume / maxVolume, (float) currentVolume / maxVolume);
					mMediaPlayer.start();
				}
				mIbSilence.setBackgroundResource(R.drawable.icon_silence_n);
			}
			break;
		case R.id.ib_scaling :
			// Only requests the rotation; the layout change happens in onConfigurationChanged when
			// it is delivered.
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		case R.id.ib_face :
			if (mIsFaceShow) {
				mIfvFace.setVisibility(View.GONE);
				mIsFaceShow = false;
			} else {
				// Hides the soft keyboard before showing the face panel so the two do not share
				// the screen.
				Utils.hideInputMethod(mEtComment);
				mIfvFace.setVisibility(View.VISIBLE);
				mIsFaceShow = true;
			}
			break;
		case R.id.et_comment:
			// Tapping the text box closes the face panel so the keyboard can take its place.
			mIfvFace.setVisibility(View.GONE);
			mIsFaceShow = false;
			break;
		default:
			break;
		}
	}

	private void seekBarRun() {
		// Removing first keeps a single tick chain when play is pressed again while one is already
		// queued.
		hander.removeMessages(0);
		hander.sendEmptyMessage(0);
	}

	/**
	 * Formats milliseconds as h:mm:ss with no hour padding; for example 3725000 ms gives 3725 s,
	 * so h=1, m=62%60=2, s=3725%60=5, and the result is "1:02:05".
	 */
	private String dealTime(long time) {
		int h = (int) (time / 1000 / 60 / 60);
		int m = (int) ((time / 1000 / 60) % 60);
		int s = (int) (time / 1000 % 60);
		return h + ":" + (m > 9 ? m : "0" + m) + ":" + (s > 9 ? s : "0" + s);
	}

	/**
	 * Shows mCommentInfos in reverse, so row 0 is the oldest held comment and the last row the
	 * newest.
	 */
	private class CommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mCommentInfos.size();
		}
		@Override
		public Object getItem(int position) {
			// Example: with 10 comments, position 0 maps to index 9 and position 9 to index 0.
			return mCommentInfos.get(mCommentInfos.size() - position - 1);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(RoadshowDetailActivity.this).inflate(R.layout.list_item_dialogue, null);
				holder = new ViewHolder();
				holder.leftView = convertView.findViewById(R.id.ll_left);
				holder.cover = (RoundImageView) convertView.findViewById(R.id.riv_cover);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.content = (TextView) convertView.findViewById(R.id.tv_content);

				holder.rightView = convertView.findViewById(R.id.ll_right);
				holder.myCover = (RoundImageView) convertView.findViewById(R.id.riv_my_cover);
				holder.myContent = (TextView) convertView.findViewById(R.id.tv_my_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CommentInfo info = (CommentInfo) getItem(position);
			// Comments by the logged-in user use the right-hand bubble without a name; all others
			// use the left bubble with name and avatar.
			if (info.userId.equals(CJApplication.getLoginUserId())) {
				holder.leftView.setVisibility(View.GONE);
				holder.rightView.setVisibility(View.VISIBLE);
				new ImageDownloadHelper(RoadshowDetailActivity.this, holder.myCover, info.header, R.drawable.default_img).run();
				TextPaint paint = holder.myContent.getPaint();
				// The line spacing of the bubble's paint is handed to the span conversion along
				// with the text.
				float fontHeight = paint.getFontMetrics(null);
				holder.myContent.setText(Utils.convertNormalStringToSpannableString(
						RoadshowDetailActivity.this, info.content, true, fontHeight));
			} else {
				holder.leftView.setVisibility(View.VISIBLE);
				holder.rightView.setVisibility(View.GONE);
				new ImageDownloadHelper(RoadshowDetailActivity.this, holder.cover, info.header, R.drawable.default_img).run();
				holder.name.setText(info.name);
				// An empty name falls back to the anonymous label after the plain set above.
				if (info.name.isEmpty()) {
					holder.name.setText(R.string.anonymity);
				}
				TextPaint paint = holder.content.getPaint();
				float fontHeight = paint.getFontMetrics(null);
				holder.content.setText(Utils.convertNormalStringToSpannableString(
						RoadshowDetailActivity.this, info.content, true, fontHeight));
			}

			return convertView;
		}
	}

	/**
	 * Holds both bubble layouts of one row; getView shows one and hides the other, since rows are
	 * reused across users.
	 */
	private class ViewHolder {
		View leftView;
		RoundImageView cover;
		TextView name;
		TextView content;

		View rightView;
		RoundImageView myCover;
		TextView myContent;
	}

	@Override
	public void onBackPressed() {
		// In landscape, back first returns to portrait instead of leaving the page.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reads the activity's current configuration; the header and comment area are hidden in
		// landscape so the video can fill the screen.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mVHeader.setVisibility(View.GONE);
			mVOther.setVisibility(View.GONE);
			mIbScaling.setBackgroundResource(R.drawable.icon_to_small);
			setVideoViewMatchParent();
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mVHeader.setVisibility(View.VISIBLE);
			mVOther.setVisibility(View.VISIBLE);
			mIbScaling.setBackgroundResource(R.drawable.icon_to_big);
			setVideoViewHeight();
		}
		super.onConfigurationChanged(newConfig);
	}

	private void setVideoViewHeight() {
		// Clears the full-screen flag so the status bar returns, and fixes the video area at 230dp
		// high.
		getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 230));
		mVVideo.setLayoutParams(param);
	}

	private void setVideoViewMatchParent() {
		// Sets full screen and lets the video area fill its parent in both directions.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mVVideo.setLayoutParams(param);
	}
}
