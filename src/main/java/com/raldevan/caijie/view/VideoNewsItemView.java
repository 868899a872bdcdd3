package com.raldevan.caijie.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.raldevan.caijie.R;
import com.raldevan.caijie.utils.ImageDownloadHelper;
import com.raldevan.caijie.utils.Utils;

/**
 * 视频频道的条目: a large cover with a play mark and the duration, the title below. In no-image
 * mode the cover keeps the placeholder and nothing is downloaded.
 */
public class VideoNewsItemView extends LinearLayout {

	@ViewInject(R.id.iv_video_cover)
	private ImageView mIvCover;
	@ViewInject(R.id.tv_time)
	private TextView mTvVideoTime;
	@ViewInject(R.id.tv_video_title)
	public TextView mTvTitle;
	private Context mContext;

	public VideoNewsItemView(Context context) {
		super(context);
		mContext = context;
		inflate(context, R.layout.item_news_video, this);
		ViewUtils.inject(this, this);
	}

	public void initView(String imgUrl, String title, long duration) {
		mTvTitle.setText(title);
		mTvVideoTime.setText(OneImageNewsItemView.dealTime(duration));

		if (Utils.getBooleanPreference("is_no_image_mode", false)) {
			mIvCover.setImageResource(R.drawable.default_img);
		} else {
			new ImageDownloadHelper(mContext, mIvCover, imgUrl,
					R.drawable.default_img).run();
		}
	}
}
