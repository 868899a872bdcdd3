/*
 * Builds a banner header from a list of BannerInfo. setBanerInfos installs a pager adapter over
 * the list, binds the dot indicator to the pager, and keeps the title in step with the selected
 * page. The adapter creates one picture per page on demand, loads it through ImageDownloadHelper,
 * and opens NewsDetailActivity with that banner's news id when the picture is tapped. The adapter
 * and the title listener both read the list field, so both follow the list passed last.
 */
package com.raldevan.caijie.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.channel.NewsDetailActivity;
import com.raldevan.caijie.bean.BannerInfo;
import com.raldevan.caijie.utils.ImageDownloadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表顶部的焦点图: the banner pictures in a ViewPager, the current banner's title and the page
 * dots below. A tap on a picture opens that news. The pager takes all touches of this row, so the
 * list never sees a click on it.
 */
public class ListHeaderViewPager extends LinearLayout {

	@ViewInject(R.id.vp_banner)
	private ViewPager mViewPager;
	@ViewInject(R.id.tv_banner_title)
	private TextView mTvTitle;
	@ViewInject(R.id.cpi_banner)
	private CirclePageIndicator mIndicator;
	private Context mContext;
	private List<BannerInfo> mBanerInfos = new ArrayList<BannerInfo>();

	public ListHeaderViewPager(Context context) {
		super(context);
		mContext = context;
		inflate(context, R.layout.header_list_banner, this);
		// This fills the @ViewInject fields from the inflated layout; until this line they are
		// null.
		ViewUtils.inject(this, this);
	}

	public void setBanerInfos(List<BannerInfo> infos) {
		mBanerInfos = infos;
		mViewPager.setAdapter(new BannerAdapter());
		// The indicator is bound after the adapter is set, because binding reads the page count
		// and current item from the pager.
		mIndicator.setViewPager(mViewPager);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mTvTitle.setText(mBanerInfos.get(position).title);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// No page-selected event fires for the page already showing, so its title is set here. An
		// empty list leaves the earlier title in place.
		if (mBanerInfos.size() > 0) {
			mTvTitle.setText(mBanerInfos.get(mViewPager.getCurrentItem()).title);
		}
	}

	private class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mBanerInfos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// info is final so the click listener below can capture this page's banner.
			final BannerInfo info = mBanerInfos.get(position);
			ImageView iv = new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			new ImageDownloadHelper(mContext, iv, info.imageUrl,
					R.drawable.default_img).run();
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, NewsDetailActivity.class);
					intent.putExtra("news_id", info.newsId);
					mContext.startActivity(intent);
				}
			});
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
