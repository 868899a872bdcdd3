/*
 * Binds one news row to its layout. initView and initVideoView both set the title and, through
 * setSubjoin, the tag, date and comment count, then decide whether the cover shows and start its
 * download. dealTime formats a duration for the video label; it is package-visible so other item
 * views can share it. setIsModify switches the delete button between shown and removed from the
 * layout.
 */
package com.raldevan.caijie.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.raldevan.caijie.R;
import com.raldevan.caijie.utils.ImageDownloadHelper;

import java.util.List;

/**
 * 单图新闻条目: title, tag, date and comment count, with the first picture on the right. Without
 * pictures it is a text-only row; the video form puts a play mark and the duration on the picture.
 */
public class OneImageNewsItemView extends LinearLayout {

	@ViewInject(R.id.tv_news_title)
	public TextView mTvTitle;
	@ViewInject(R.id.tv_news_tag)
	private TextView mTvTag;
	@ViewInject(R.id.tv_news_date)
	private TextView mTvDate;
	@ViewInject(R.id.tv_news_comment)
	private TextView mTvComment;
	@ViewInject(R.id.rl_news_cover)
	private View mRlCover;
	@ViewInject(R.id.iv_news_cover)
	private ImageView mIvCover;
	@ViewInject(R.id.ll_video_tag)
	private View mllVideoTag;
	@ViewInject(R.id.tv_time)
	private TextView mTvVideoTime;
	@ViewInject(R.id.iv_news_delete)
	public ImageButton mIbDelete;
	private Context mContext;

	public OneImageNewsItemView(Context context) {
		super(context);
		mContext = context;
		inflate(context, R.layout.item_news_one_image, this);
		ViewUtils.inject(this, this);
	}

	public void initView(String title, List<String> imgUrls, String tag,
			String date, int commentCount) {
		mTvTitle.setText(title);
		setSubjoin(tag, date, commentCount);

		// A null or empty list hides the whole cover block. Otherwise only the first URL is ever
		// loaded.
		if (imgUrls == null || imgUrls.size() == 0) {
			mRlCover.setVisibility(View.GONE);
		} else {
			mRlCover.setVisibility(View.VISIBLE);
			new ImageDownloadHelper(mContext, mIvCover, imgUrls.get(0),
					R.drawable.default_img).run();
		}
	}

	public void initVideoView(String title, List<String> imgUrls, String tag,
			String date, int commentCount, long duration) {
		mTvTitle.setText(title);
		setSubjoin(tag, date, commentCount);

		// In the video form the cover always shows. With no pictures, the helper gets an empty URL
		// together with default_img.
		mRlCover.setVisibility(View.VISIBLE);
		new ImageDownloadHelper(mContext, mIvCover,
				imgUrls == null || imgUrls.size() == 0 ? "" : imgUrls.get(0),
				R.drawable.default_img).run();
		mllVideoTag.setVisibility(View.VISIBLE);
		mTvVideoTime.setText(dealTime(duration));
	}

	private void setSubjoin(String tag, String date, int commentCount) {
		// TextUtils.isEmpty covers both null and empty tags, and such a tag is taken out of the
		// layout (GONE) rather than left blank.
		if (TextUtils.isEmpty(tag)) {
			mTvTag.setVisibility(View.GONE);
		} else {
			mTvTag.setVisibility(View.VISIBLE);
			mTvTag.setText(tag);
		}
		mTvDate.setText(date);
		mTvComment.setText(mContext.getString(R.string.news_item_comment_count,
				commentCount));
	}

	/** "mm:ss", or "h:mm:ss" from an hour on; VideoNewsItemView shows its duration the same way. */
	static String dealTime(long t) {
		// t is in seconds. 65 has no hour field and gives "01:05"; 3725 gives hour 1, minute 2,
		// second 5, so "1:02:05". Minutes and seconds below 10 get a leading zero, hours never do.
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
}
