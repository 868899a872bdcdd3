/*
 * Feeds a pull-to-refresh list on the news detail screen with one flat row sequence. The article
 * view comes first at position 0, then recommended news, related news, hot comments and new
 * comments, and finally a tap-to-comment hint row when no new comments came back. Three setters
 * may arrive in any order, but no rows exist until setData supplies the article, and the other
 * setters refresh only after that. getCount, getItemViewType, getItem and getView all walk the
 * sections in that same order, adding section sizes to find which list a position falls in. Praise
 * taps go out as UserPraiseRequest with this adapter as listener, and an accepted praise bumps the
 * local count.
 */
package com.raldevan.caijie.activity.channel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.bean.CommentInfo;
import com.raldevan.caijie.bean.NewsDetailInfo;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.datareport.DataReportManager;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.base.RequestManager;
import com.raldevan.caijie.request.users.UserPraiseRequest;
import com.raldevan.caijie.utils.ImageDownloadHelper;
import com.raldevan.caijie.utils.NewsListViewHelper;
import com.raldevan.caijie.utils.Utils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class NewsDetailAdapter extends BaseAdapter implements UserPraiseRequest.OnUserPraiseListener {
	private WebView mWvNewsInfo;
	private List<NewsSimpleInfo> mRecommendNewsInfos;
	private List<NewsSimpleInfo> mRelatedNewsInfos;
	private NewsDetailInfo mNewsDeatil;
	private List<CommentInfo> mHotCommentInfos;
	private List<CommentInfo> mNewCommentInfos;
	private NewsDetailActivity mActivity;
	private LayoutInflater mInflater;
	/**
	 * Article view handed in by setData and returned unchanged for row 0; it is never inflated or
	 * recycled here.
	 */
	private View mNewsView;
	private String mNewsId;
	private int mTotalCommentCount;
	/**
	 * Becomes true on the first setCommentData call and is never cleared, so the hint row stays
	 * possible from then on.
	 */
	private boolean mIsGetComment = false;
	PullToRefreshListView mListView;
	public NewsDetailAdapter(NewsDetailActivity activity,String newsId,PullToRefreshListView listView) {
		mActivity = activity;
		mNewsId = newsId;
		mListView = listView;
		mInflater = LayoutInflater.from(mActivity);
	}
	
	/**
	 * Without the article, getCount is 0 anyway, so a refresh would draw nothing; setData
	 * refreshes later and picks these lists up.
	 */
	public void setNewsData(List<NewsSimpleInfo> recommendNewsInfos,List<NewsSimpleInfo> relatedNewsInfos){
		this.mRecommendNewsInfos = recommendNewsInfos;
		this.mRelatedNewsInfos = relatedNewsInfos;
		if(mNewsDeatil != null)
			notifyDataSetChanged();
	}
	
	/**
	 * This is the call that makes any rows appear, because getCount returns 0 while mNewsDeatil is
	 * null.
	 */
	public void setData(NewsDetailInfo dewsDeatil,View newsView){
		this.mNewsDeatil = dewsDeatil;
		this.mNewsView = newsView;
		notifyDataSetChanged();
	}
	
	/**
	 * mIsGetComment is what adds the trailing "no comment" hint row (type 5).
	 */
	public void setCommentData(List<CommentInfo> hotCommentInfos,List<CommentInfo> newCommentInfos,int totalCommentCount){
		mTotalCommentCount = totalCommentCount;
		this.mHotCommentInfos = hotCommentInfos;
		this.mNewCommentInfos = newCommentInfos;
		mIsGetComment = true;
		if(mNewsDeatil != null)
			notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Example: article, 3 recommended, 2 related, 1 hot, 0 new, comments loaded gives
		// 1+3+2+1+0+1 = 8 rows.
		int result = 0;
		if(mNewsDeatil != null){
			result  = 1;
			if(mRecommendNewsInfos != null)
				result += mRecommendNewsInfos.size();
			if(mRelatedNewsInfos != null)
				result += mRelatedNewsInfos.size();
			
			if(mHotCommentInfos != null)
				result += mHotCommentInfos.size();
			if(mNewCommentInfos != null)
				result += mNewCommentInfos.size();
			// extra row for the "no comment" hint, once the comments have arrived
			if(mIsGetComment && (mNewCommentInfos == null || mNewCommentInfos.size()  <=  0 ))
				result += 1;
			
			Log.d("count","count="+result);
		}
		
		return result;
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}
	@Override
	public int getItemViewType(int position) {
		int result = 0;
		// Position 0 keeps type 0, the article. With 3 recommended and 2 related, positions 1–3
		// give type 1 and 4–5 give type 2; each section adds its size to count before the test.
		if(position > 0){
			int count = 1;
			if(mRecommendNewsInfos != null){
				count += mRecommendNewsInfos.size();
				if(position < count){
					return 1;
				}
			}
			if(mRelatedNewsInfos != null){
				count += mRelatedNewsInfos.size();
				if(position < count){
					return 2;
				}
			}
			
			if(mHotCommentInfos != null){
				count += mHotCommentInfos.size();
				if(position < count){
					return 3;
				}
			}
			if(mNewCommentInfos != null){
				count += mNewCommentInfos.size();
				if(position < count){
					return 4;
				}
			}

			// This trailing row exists only after setCommentData has run, so it always gets type 5.
			if(mNewCommentInfos == null || mNewCommentInfos.size()  <=  0 )
				if(getCount() > 1 && mIsGetComment)
					result = 5;
		}
		return result;
	}
	
	@Override
	public Object getItem(int position) {
		Object obj = null;
		if(position == 0){
			obj = mNewsDeatil;
		}else{
			int count = 1;
			if(mRecommendNewsInfos != null){
				count += mRecommendNewsInfos.size();
				if(position < count){
					return mRecommendNewsInfos.get(position - 1);
				}
			}
			if(mRelatedNewsInfos != null){
				count += mRelatedNewsInfos.size();
				if(position < count){
					// position - count + size is the offset inside this section. Example: 3
					// recommended and 2 related make count 6, so position 5 gives 5-6+2 = 1, the
					// second related item.
					return mRelatedNewsInfos.get(position - count + mRelatedNewsInfos.size());
				}
			}
			
			if(mHotCommentInfos != null){
				count += mHotCommentInfos.size();
				if(position < count){
					return mHotCommentInfos.get(position - count + mHotCommentInfos.size());
				}
			}
			if(mNewCommentInfos != null){
				count += mNewCommentInfos.size();
				if(position < count){
					return mNewCommentInfos.get(position - count + mNewCommentInfos.size());
				}
			}
			// For the hint row the new-comment list is null or empty, so this test fails and null
			// is returned.
			if(mNewCommentInfos != null && mNewCommentInfos.size() > 0)
				obj = 0;
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// view starts as null and is passed in place of convertView, so every helper below
		// inflates or builds a fresh row on each call.
		View view = null;
		Log.d("position", "position="+position);
		int type = getItemViewType(position);
		switch (type) {
		case 0:
			view = getNewsContantView(position, view, parent);
			break;
		case 1:
			// Subtracting 1 skips the article row and turns the list position into an index into
			// mRecommendNewsInfos.
			view = getRecommendNewsView(position-1, view, parent);
			break;
		case 2:
			// Earlier section sizes and the article row are taken off in turn. getItemViewType
			// already picked this section, so the resulting index lies inside the list.
			if(mRecommendNewsInfos != null)
				position -= mRecommendNewsInfos.size();
			view = getRelatedNewsView(position-1, view, parent);
			break;
		case 3:
			if(mRecommendNewsInfos != null)
				position -= mRecommendNewsInfos.size();
			if(mRelatedNewsInfos != null)
				position -= mRelatedNewsInfos.size();
			view = getHotCommentView(position-1, view, parent);
			break;
		case 4:
			if(mRecommendNewsInfos != null)
				position -= mRecommendNewsInfos.size();
			if(mRelatedNewsInfos != null)
				position -= mRelatedNewsInfos.size();
			if(mHotCommentInfos != null)
				position -= mHotCommentInfos.size();
			view = getNewCommentView(position-1, view, parent);
			break;
		case 5:
			// The hint row is inflated anew each time, and tapping its text asks the activity to
			// start a comment.
			view = mInflater.inflate(R.layout.news_detail_textview, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_no_comment);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.sendComment();
				}
			});
			break;
		}
		return view;
	}
	
	public View getNewsContantView(int position, View convertView, ViewGroup parent){
		// Returns the exact view object stored by setData; position and convertView play no part.
		return mNewsView;
	}
	
	public View getRecommendNewsView(int position, View convertView, ViewGroup parent){
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.recommend_news_view,null);
		}
		Log.d("====", convertView.toString());
		View taglayout = convertView.findViewById(R.id.taglayout);
		TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
		// position is the index within the section, so only its first row shows the section
		// header.
		if(position == 0){
			taglayout.setVisibility(View.VISIBLE);
			tv_tag.setText(R.string.splendid_recommend);
		}else {
			taglayout.setVisibility(View.GONE);
		}
		
		final NewsSimpleInfo info = mRecommendNewsInfos.get(position);
		LinearLayout ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
		// Clears the item built on an earlier binding before adding the one for this position.
		ll_content.removeAllViews();
		ll_content.addView(NewsListViewHelper.getItemView(mActivity, info));
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Video-layout items open VideoDetailActivity and all others open another
				// NewsDetailActivity, both keyed by the "news_id" extra.
				if(info.layout == NewsSimpleInfo.LAYOUT_VIODE){
					Intent intent = new Intent(mActivity, VideoDetailActivity.class);
					intent.putExtra("news_id", info.newsId);
					mActivity.startActivity(intent);
				}else {
					Intent intent = new Intent(mActivity, NewsDetailActivity.class);
					intent.putExtra("news_id", info.newsId);
					mActivity.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Same steps as getRecommendNewsView, but it reads mRelatedNewsInfos and uses the related
	 * header text.
	 */
	public View getRelatedNewsView(int position, View convertView, ViewGroup parent){
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.recommend_news_view,null);
		}
		Log.d("====", convertView.toString());
		View taglayout = convertView.findViewById(R.id.taglayout);
		TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
		if(position == 0){
			taglayout.setVisibility(View.VISIBLE);
			tv_tag.setText(R.string.related_recommend);
		}else {
			taglayout.setVisibility(View.GONE);
		}
		
		final NewsSimpleInfo info = mRelatedNewsInfos.get(position);
		LinearLayout ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
		ll_content.removeAllViews();
		ll_content.addView(NewsListViewHelper.getItemView(mActivity, info));
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(info.layout == NewsSimpleInfo.LAYOUT_VIODE){
					Intent intent = new Intent(mActivity, VideoDetailActivity.class);
					intent.putExtra("news_id", info.newsId);
					mActivity.startActivity(intent);
				}else {
					Intent intent = new Intent(mActivity, NewsDetailActivity.class);
					intent.putExtra("news_id", info.newsId);
					mActivity.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	
	public View getHotCommentView(int position, View convertView, ViewGroup parent){
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.news_detail_item3,null);
		}
		Log.d("====", convertView.toString());
		View taglayout = convertView.findViewById(R.id.ll_com_tagview);
		TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_com_tag);
		if(position == 0){
			taglayout.setVisibility(View.VISIBLE);
			// The header counts only the hot comments held in the list. The new-comment header
			// uses mTotalCommentCount instead.
			tv_tag.setText(mActivity.getString(R.string.hot_comment)+" ("+mHotCommentInfos.size()+")");
		}else {
			taglayout.setVisibility(View.GONE);
		}
		
		final CommentInfo info = mHotCommentInfos.get(position);
		ImageView mIvCover = (ImageView) convertView.findViewById(R.id.iv_com_cover);
		TextView mTvName = (TextView) convertView.findViewById(R.id.tv_com_name);
		TextView mTvTime = (TextView) convertView.findViewById(R.id.tv_com_time);
		TextView mTvContent = (TextView) convertView.findViewById(R.id.tv_com_content);
		TextView mTvPraise = (TextView) convertView.findViewById(R.id.tv_com_praise);
		TextView mTvReply = (TextView) convertView.findViewById(R.id.tv_com_reply);
		
		// Loads the avatar, with R.drawable.user_default passed as the default image.
		new ImageDownloadHelper(mActivity, mIvCover, info.header, R.drawable.user_default).run();
		mTvName.setText(info.name);
		// An empty name is shown as the anonymous label.
		if(info.name.isEmpty())
			mTvName.setText(R.string.anonymity);
		mTvTime.setText(Utils.getNewsDate(info.time));
		// getFontMetrics(null) gives the font's line spacing, which is passed to the converter as
		// the text height.
		float fontHeight = mTvContent.getPaint().getFontMetrics(null);
		mTvContent.setText(Utils.convertNormalStringToSpannableString(mActivity, info.content,true, fontHeight));
		// The selected state marks a comment the user already praised. Tapping it again then shows
		// a toast instead of sending another request.
		mTvPraise.setSelected(info.ispraise == 1);
		mTvPraise.setText(info.praiseNum + "");
		mTvPraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(info.ispraise == 1)
					Toast.makeText(mActivity, R.string.is_praised, Toast.LENGTH_SHORT).show();
				else 
					sendPraise(info.commentId);
			}
		});
		mTvReply.setText(mActivity.getString(R.string.reply)+info.replyNum);
		// The whole CommentInfo goes into the intent together with this article's id for the
		// detail screen.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, CommentDetailActivity.class);
				intent.putExtra("comment_info", info);
				intent.putExtra("news_id", mNewsId);
				mActivity.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Mirrors getHotCommentView, but its header shows mTotalCommentCount rather than the list
	 * size.
	 */
	public View getNewCommentView(int position, View convertView, ViewGroup parent){
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.news_detail_item3,null);
		}
		Log.d("====", convertView.toString());
		View taglayout = convertView.findViewById(R.id.ll_com_tagview);
		TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_com_tag);
		if(position == 0){
			taglayout.setVisibility(View.VISIBLE);
			tv_tag.setText(mActivity.getString(R.string.new_comment)+" ("+mTotalCommentCount+")");
		}else {
			taglayout.setVisibility(View.GONE);
		}
		
		final CommentInfo info = mNewCommentInfos.get(position);
		ImageView mIvCover = (ImageView) convertView.findViewById(R.id.iv_com_cover);
		TextView mTvName = (TextView) convertView.findViewById(R.id.tv_com_name);
		TextView mTvTime = (TextView) convertView.findViewById(R.id.tv_com_time);
		TextView mTvContent = (TextView) convertView.findViewById(R.id.tv_com_content);
		TextView mTvPraise = (TextView) convertView.findViewById(R.id.tv_com_praise);
		TextView mTvReply = (TextView) convertView.findViewById(R.id.tv_com_reply);
		
		new ImageDownloadHelper(mActivity, mIvCover, info.header, R.drawable.user_default).run();
		mTvName.setText(info.name);
		if(info.name.isEmpty())
			mTvName.setText(R.string.anonymity);
		mTvTime.setText(Utils.getNewsDate(info.time));
		float fontHeight = mTvContent.getPaint().getFontMetrics(null);
		mTvContent.setText(Utils.convertNormalStringToSpannableString(mActivity, info.content, true, fontHeight));
		mTvPraise.setSelected(info.ispraise == 1);
		mTvPraise.setText(info.praiseNum + "");
		mTvPraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(info.ispraise == 1)
					Toast.makeText(mActivity, R.string.is_praised, Toast.LENGTH_SHORT).show();
				else 
					sendPraise(info.commentId);
			}
		});
		mTvReply.setText(mActivity.getString(R.string.reply) + info.replyNum);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, CommentDetailActivity.class);
				intent.putExtra("comment_info", info);
				intent.putExtra("news_id", mNewsId);
				mActivity.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Sends the news id, comment id and logged-in user id. The reply comes back to onUserPraise or
	 * onRequestError on this adapter, and the data report is saved at once, before any reply.
	 */
	private void sendPraise(String cmmentId){
		UserPraiseRequest request = new UserPraiseRequest(this);
		request.reqNewsId = mNewsId;
		request.reqCommentId = cmmentId;
		request.reqUserId = CJApplication.getLoginUserId();
		RequestManager.getInstance().sendRequest(request);
		DataReportManager.saveDataReport(DataReportManager.Page.PageNewsDetail, DataReportManager.Action.ActionPraise, cmmentId);
	}

	@Override
	public void onRequestError(RequestBase request) {
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void onUserPraise(UserPraiseRequest request) {
		// 0 means accepted and triggers a local update. IS_PRAISE only shows a toast and redraws,
		// without changing ispraise. Any other result is ignored.
		if(request.repResult == 0){
			setCommentPraise(request.reqCommentId);
		}else if(request.repResult == UserPraiseRequest.IS_PRAISE){
			Toast.makeText(mActivity, R.string.is_praised, Toast.LENGTH_SHORT).show();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Every row with this id, hot or new, is updated. mNewCommentInfos must be non-null here.
	 */
	public void setCommentPraise(String commentId){
		// The merged copy holds the same CommentInfo objects, so changes made through it show up
		// in both adapter lists. One object held in both lists would be incremented twice, for
		// example from 4 to 6.
		List<CommentInfo> infos = new ArrayList<CommentInfo>(mNewCommentInfos);
		if(mHotCommentInfos != null)
			infos.addAll(mHotCommentInfos);
		for(int i=0;i<infos.size();i++){
			CommentInfo info = infos.get(i);
			if(info.commentId.equals(commentId)){
				infos.get(i).praiseNum += 1;
				infos.get(i).ispraise  = 1;
				// Refreshes once for each matching entry.
				notifyDataSetChanged();
			}
		}
	}
}
