/*
 * Fills a three-picture news row. initView sets the title, the tag (hidden when null or empty),
 * the date and the formatted comment count. It then shows one picture slot per URL and starts each
 * slot's download. setIsModify toggles the delete button between visible and gone.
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
 * 三图新闻条目: title, a row of up to three pictures, then tag, date and comment count. Without
 * pictures the picture row is hidden.
 */
public class ThreeImageNewsItemView extends LinearLayout {

	@ViewInject(R.id.tv_news_title)
	public TextView mTvTitle;
	@ViewInject(R.id.ll_news_images)
	private View mLlImages;
	@ViewInject(R.id.iv_news_image1)
	private ImageView mIvImage1;
	@ViewInject(R.id.iv_news_image2)
	private ImageView mIvImage2;
	@ViewInject(R.id.iv_news_image3)
	private ImageView mIvImage3;
	@ViewInject(R.id.tv_news_tag)
	private TextView mTvTag;
	@ViewInject(R.id.tv_news_date)
	private TextView mTvDate;
	@ViewInject(R.id.tv_news_comment)
	private TextView mTvComment;
	@ViewInject(R.id.iv_news_delete)
	public ImageButton mIbDelete;
	private Context mContext;

	public ThreeImageNewsItemView(Context context) {
		super(context);
		mContext = context;
		inflate(context, R.layout.item_news_three_image, this);
		ViewUtils.inject(this, this);
	}

	public void initView(String title, List<String> imgUrls, String tag,
			String date, int commentCount) {
		mTvTitle.setText(title);

		if (TextUtils.isEmpty(tag)) {
			mTvTag.setVisibility(View.GONE);
		} else {
			mTvTag.setVisibility(View.VISIBLE);
			mTvTag.setText(tag);
		}
		mTvDate.setText(date);
		mTvComment.setText(mContext.getString(R.string.news_item_comment_count,
				commentCount));

		// With no URLs, the picture row is removed from the layout and the method returns before
		// touching the three slots.
		if (imgUrls == null || imgUrls.size() == 0) {
			mLlImages.setVisibility(View.GONE);
			return;
		}
		mLlImages.setVisibility(View.VISIBLE);
		// Only the first three URLs are used. Slots past the end of the list are INVISIBLE rather
		// than GONE, so they keep their space. With two URLs, slots 1 and 2 load and slot 3 stays
		// blank.
		ImageView[] images = { mIvImage1, mIvImage2, mIvImage3 };
		for (int i = 0; i < images.length; i++) {
			if (i < imgUrls.size()) {
				images[i].setVisibility(View.VISIBLE);
				new ImageDownloadHelper(mContext, images[i], imgUrls.get(i),
						R.drawable.default_img).run();
			} else {
				images[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	public void setIsModify(boolean isModify) {
		if (isModify) {
			mIbDelete.setVisibility(View.VISIBLE);
		} else {
			mIbDelete.setVisibility(View.GONE);
		}
	}
}
