/*
 * A titled block of recommended news. The constructor inflates recommend_news_view and injects its
 * views, and initView sets the title, appends one item view per news entry and toggles the
 * underline.
 */
package com.raldevan.caijie.view.newsdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.raldevan.caijie.R;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.utils.NewsListViewHelper;

import java.util.List;

public class RecommendNewsView extends LinearLayout {
	private Context mContext;

	@ViewInject(R.id.tv_tag)
	private TextView mTvTag;

	@ViewInject(R.id.underline)
	private View mUnderline;

	@ViewInject(R.id.ll_content)
	private LinearLayout mLlContent;

	public RecommendNewsView(Context context) {
		this(context, null);
	}

	public RecommendNewsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecommendNewsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		View.inflate(context, R.layout.recommend_news_view, this);
		ViewUtils.inject(this, this);

		mContext = context;
	}

	public void initView(String tag, List<NewsSimpleInfo> newsInfos,
			boolean isLast) {

		mTvTag.setText(tag);

		// Items are appended, not replaced, so calling initView twice on the same view duplicates
		// the list; entries for which the helper returns null are skipped.
		for (NewsSimpleInfo newsInfo : newsInfos) {
			View view = NewsListViewHelper.getItemView(mContext, newsInfo);
			if (view != null) {
				mLlContent.addView(view);
			}
		}

		// Only a block flagged as last shows the underline; the others use GONE so it takes no
		// space.
		if (isLast) {
			mUnderline.setVisibility(View.VISIBLE);
		} else {
			mUnderline.setVisibility(View.GONE);
		}
	}
}
