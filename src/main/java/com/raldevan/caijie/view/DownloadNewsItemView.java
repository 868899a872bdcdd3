/*
 * Row view for a downloaded or downloading news item, with cover, size and date text and a
 * progress bar. After initVideoView binds a DownloadNewsInfo, setIsRunning starts or stops a
 * Handler loop. Once a second that loop reads the growing file's length to update size, speed and
 * progress, and it calls setComplete when the file reaches its expected size. mLastFileSize
 * carries the previous reading from one tick to the next.
 */
package com.raldevan.caijie.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.raldevan.caijie.R;
import com.raldevan.caijie.bean.DownloadNewsInfo;
import com.raldevan.caijie.utils.ImageDownloadHelper;
import com.raldevan.caijie.utils.Utils;

import java.io.File;

public class DownloadNewsItemView extends LinearLayout {

	@ViewInject(R.id.pb_progress)
	public ProgressBar mPbProgress;
	@ViewInject(R.id.tv_news_title)
	public TextView mTvTitle;
	@ViewInject(R.id.tv_news_type)
	public TextView mTvType;
	@ViewInject(R.id.tv_news_subjoin)
	public TextView mTvSubjoin;
	@ViewInject(R.id.rl_news_cover)
	public View mRlCover;
	@ViewInject(R.id.iv_news_cover)
	public ImageView mIvCover;
	@ViewInject(R.id.ll_video_tag)
	public View mllVideoTag;
	@ViewInject(R.id.tv_time)
	public TextView mTvVideoTime;
	@ViewInject(R.id.iv_news_delete)
	public ImageButton mIbDelete;
	private Context mContext;
	private DownloadNewsInfo mDownloadInfo;
	private long mLastFileSize;
	private boolean mIsRunning;

	public DownloadNewsItemView(Context context) {
		this(context, null);
	};

	public DownloadNewsItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	};

	public DownloadNewsItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		inflate(context, R.layout.list_item_download, this);
		ViewUtils.inject(this, this);
		
	}

	/**
	 * Must run before setIsRunning or setComplete, because both read mDownloadInfo. State 0 shows
	 * the total size and date and hides the bar; any other state shows the bar and applies the
	 * running flag.
	 */
	public void initVideoView(DownloadNewsInfo newsInfo, boolean isRuning) {
		mDownloadInfo = newsInfo;
		mTvTitle.setText(newsInfo.title);

		switch (newsInfo.layout) {
		case DownloadNewsInfo.LAYOUT_TEXT:
			mRlCover.setVisibility(View.GONE);
			break;
		case DownloadNewsInfo.LAYOUT_ONE_PICTURE:
			// The one-picture layout needs at least one image URL and is shown with a video tag
			// and its duration.
			ImageDownloadHelper ih = new ImageDownloadHelper(mContext,
					mIvCover, newsInfo.imgUrls.get(0),
					R.drawable.default_img);
			ih.run();
			mllVideoTag.setVisibility(View.VISIBLE);
			mTvVideoTime.setText(dealTime(newsInfo.duration));
			break;
		}
		if ( newsInfo.state == 0) {
			mTvType.setText(Utils.bToM(newsInfo.fileSize) + "M");
			mTvSubjoin
					.setText(Utils.getNewsDate(newsInfo.time));
			mPbProgress.setVisibility(View.INVISIBLE);
		} else {
			mPbProgress.setVisibility(View.VISIBLE);
			// The bar's maximum and its progress are both byte counts cast to int.
			mPbProgress.setMax((int) newsInfo.fileSize);
			setIsRunning(isRuning);
		}
	}

	/**
	 * Formats seconds as [h:]mm:ss, where the hour appears only when positive and is not padded.
	 * For example, 3725 gives "1:02:05" and 65 gives "01:05".
	 */
	private String dealTime(long t) {
		int hour, minute, second;
		String ret = "";
		hour = (int) ((t / 60 / 60));
		minute = (int) (t / 60 % 60);
		second = (int) (t % 60);
		if (hour > 0) {
			ret += hour + ":";
		}
		ret += minute > 9 ? minute : "0" + minute;
		ret += ":";
		ret += second > 9 ? second : "0" + second;
		return ret;
	}

	public void setIsModify(boolean isModify) {
		if (isModify) {
			mIbDelete.setVisibility(View.VISIBLE);
		} else {
			mIbDelete.setVisibility(View.GONE);
		}
	}

	public void setIsRunning(boolean isRunning) {
		mIsRunning = isRunning;
		File f = new File(mDownloadInfo.filePath);
		// Clears pending ticks first so only one polling loop runs at a time.
		mHandler.removeMessages(0, null);
		if (isRunning) {
			// Sets the baseline so the first tick reports the bytes added since this call.
			mLastFileSize = f.length();
			mHandler.sendEmptyMessage(0);
		} else {
			mTvType.setText(Utils.bToM(f.length()) + "M/"
					+ Utils.bToM(mDownloadInfo.fileSize) + "M");
			mPbProgress.setProgress((int) f.length());
			mTvSubjoin.setText(R.string.pause);
		}
	}

	public void setComplete() {
		mTvType.setText(Utils.bToM(mDownloadInfo.fileSize) + "M");
		mTvSubjoin.setText(Utils.getNewsDate(mDownloadInfo.time));
		mPbProgress.setVisibility(View.INVISIBLE);

	}

	/**
	 * Created on the constructing thread, so ticks run on that thread's looper.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mHandler.removeMessages(0, null);
			File f = new File(mDownloadInfo.filePath);
			// If the file is missing, nothing is updated and no further tick is scheduled.
			if (f.exists()) {
				mTvType.setText(Utils.bToM(f.length()) + "M/"
						+ Utils.bToM(mDownloadInfo.fileSize) + "M");
				// Speed is the byte growth since the previous tick, about one second earlier,
				// passed through Utils.bTokb.
				mTvSubjoin
						.setText(Utils.bTokb(f.length() - mLastFileSize)
								+ "kb/s");
				mPbProgress.setProgress((int) f.length());
				mLastFileSize = f.length();
				// Completion is checked before the running flag, so reaching the expected size
				// ends the loop.
				if (f.length() >= mDownloadInfo.fileSize) {
					setComplete();
				} else if (mIsRunning) {
					mHandler.sendEmptyMessageDelayed(0, 1000);
				} else if (!mIsRunning) {
					mTvSubjoin.setText(R.string.pause);
					mHandler.removeMessages(0, null);
				}
			}
		}
	};

}
