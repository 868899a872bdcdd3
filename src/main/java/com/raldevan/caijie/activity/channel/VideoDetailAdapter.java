/*
 * Feeds the video detail list with four stacked sections: recommended news, related news, hot
 * comments and newest comments. One extra "no comment" row follows whenever the newest-comment
 * list is null or empty. The activity fills the sections through setNewsData and setCommentData.
 * getCount, getItemViewType, getItem and getView each walk the same section order, subtracting
 * earlier section sizes to turn a list position into an index within one list. Tapping a praise
 * counter sends a UserPraiseRequest with this adapter as listener, and onUserPraise marks the
 * comment praised and redraws.
 */
package com.raldevan.caijie.activity.channel;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.bean.CommentInfo;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.base.RequestManager;
import com.raldevan.caijie.request.users.UserPraiseRequest;
import com.raldevan.caijie.utils.ImageDownloadHelper;
import com.raldevan.caijie.utils.NewsListViewHelper;
import com.raldevan.caijie.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频详情界面的Adapter
 * 
 */
public class VideoDetailAdapter extends BaseAdapter implements UserPraiseRequest.OnUserPraiseListener{
	private VideoDetailActivity mActivity;
	private LayoutInflater mInflater;
	private String mNewsId;
	/**
	 * Total number of comments on the item, shown in the newest-comments header instead of that
	 * list's own size.
	 */
	private int mTotalCommentCount;
	
	private List<NewsSimpleInfo> mRecommendNewsInfos;  //推荐新闻信息列表
	private List<NewsSimpleInfo> mRelatedNewsInfos;    //相关新闻信息列表
	private List<CommentInfo> mNewCommentInfos;        //最新评论信息列表
	private List<CommentInfo> mHotCommentInfos;        //热门评论信息列表
	/**
	 * The lists start null, so until data is set the adapter shows only the placeholder row: count
	 * 1, type 4.
	 */
	public VideoDetailAdapter(VideoDetailActivity activity,  String newsId) {
		mActivity = activity;
		mNewsId = newsId;
		mInflater = LayoutInflater.from(activity);
	}

	/** 设置推荐新闻信息数据列表*/
	public void setNewsData(List<NewsSimpleInfo> recommendNewsInfos, List<NewsSimpleInfo> relatedNewsInfos) {
		// Stores the caller's lists as given and redraws; a null list simply drops its section
		// from every count.
		mRecommendNewsInfos = recommendNewsInfos;
		mRelatedNewsInfos = relatedNewsInfos;
		notifyDataSetChanged();
	}
	
	/** 设置评论信息数据列表*/
	public void setCommentData(List<CommentInfo> hotCommentInfos, List<CommentInfo> newCommentInfos, int totalCommentCount) {
		// The total only feeds the newest-comments header; a null or empty newest list brings in
		// the placeholder row.
		mTotalCommentCount = totalCommentCount;
		mHotCommentInfos = hotCommentInfos;
		mNewCommentInfos = newCommentInfos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: 2 recommended, 3 related, 1 hot and 0 newest give 2+3+1+0, plus 1 placeholder,
		// for 7 rows.
		int count = 0;
		
		if (mRecommendNewsInfos != null) {
			count += mRecommendNewsInfos.size();     //推荐新闻信息列表长度
		}
		if (mRelatedNewsInfos != null) {
			count += mRelatedNewsInfos.size();     //相关新闻信息列表长度
		}
		if (mHotCommentInfos != null) {
			count += mHotCommentInfos.size();        //热门评论信息列表
		}
		if (mNewCommentInfos != null) {
			count += mNewCommentInfos.size();        //最新评论信息列表
		}
		// The placeholder counts only when there are no newest comments; this test must match the
		// type-4 test in getItemViewType or the row count and row types disagree.
		if (mNewCommentInfos == null || mNewCommentInfos.size() <= 0) {
			count ++;
		}
		Log.d("count", "count="+count);
		return count;
	}
	
	
	@Override
	public int getViewTypeCount() {
		// Matches the five row types, 0 to 4, that getItemViewType returns.
		return 5;
	}
	
	@Override
	public int getItemViewType(int position) {
		// tempCount is the running end of each section, and the first section whose end passes
		// position owns the row. With the counts above, position 5 lies past 2 and 5 but before 6,
		// so it is a hot comment (type 2). Position 6 passes every end and falls to the
		// placeholder (type 4).
		int tempCount = 0;
		
		if (mRecommendNewsInfos != null) {
			tempCount += mRecommendNewsInfos.size();
			if (position < tempCount) {
				return 0;
			}
		}
		if (mRelatedNewsInfos != null) {
			tempCount += mRelatedNewsInfos.size();
			if (position < tempCount) {
				return 1;
			}
		}
		if (mHotCommentInfos != null) {
			tempCount += mHotCommentInfos.size();
			if (position < tempCount) {
				return 2;
			}
		}
		if (mNewCommentInfos != null) {
			tempCount += mNewCommentInfos.size();
			if (position < tempCount) {
				return 3;
			}
		}
		if (mNewCommentInfos == null || mNewCommentInfos.size() <= 0) {
			return 4;
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		
		int tempCount = 0;
		
		if (mRecommendNewsInfos != null) {
			tempCount += mRecommendNewsInfos.size();
			if (position < tempCount) {
				return mRecommendNewsInfos.get(position);
			}
		}
		if (mRelatedNewsInfos != null) {
			tempCount += mRelatedNewsInfos.size();
			if (position < tempCount) {
				// position - tempCount + size equals position minus the rows before this section.
				// With 2 recommended and 3 related, position 4 gives 4 - 5 + 3 = 2, the third
				// related item.
				return mRelatedNewsInfos.get(position - tempCount + mRelatedNewsInfos.size());
			}
		}
		if (mHotCommentInfos != null) {
			tempCount += mHotCommentInfos.size();
			if (position < tempCount) {
				return mHotCommentInfos.get(position - tempCount + mHotCommentInfos.size());
			}
		}
		if (mNewCommentInfos != null) {
			tempCount += mNewCommentInfos.size();  
			if (position < tempCount) {
				return mNewCommentInfos.get(position - tempCount + mNewCommentInfos.size());
			}
		}
		if (mNewCommentInfos != null && mNewCommentInfos.size() > 0) {
			return 0;
		}
		// The placeholder row carries no data, so it yields null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so a row's id changes when a section above it grows or shrinks.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("position", "position="+position);
		// Each case subtracts the sizes of the sections before it, so the builder receives an
		// index into its own list. Index 0 is where each builder shows its section header.
		int type = getItemViewType(position);
		switch (type) {
		case 0:
			// convertView is passed as null to every builder, so each row is inflated afresh
			// rather than reusing the recycled view.
			convertView = getRecommendNewsView(position, null, parent);
			break;
		case 1:
			if (mRecommendNewsInfos != null) {
				position -= mRecommendNewsInfos.size();
			}
			convertView = getRelatedNewsView(position, null, parent);
			break;
		case 2:
			if (mRecommendNewsInfos != null) {
				position -= mRecommendNewsInfos.size();
			}
			if (mRelatedNewsInfos != null) {
				position -= mRelatedNewsInfos.size();
			}
			convertView = getHotCommentView(position, null, parent);
			break;
			case 3:
			if (mRecommendNewsInfos != null) {
				position -= mRecommendNewsInfos.size();
			}
			if (mRelatedNewsInfos != null) {
				position -= mRelatedNewsInfos.size();
			}
			if (mHotCommentInfos != null) {
				position -= mHotCommentInfos.size();
			}
			convertView = getNewCommentView(position, null, parent);
			break;
		// The placeholder row invites a first comment; tapping it calls the activity's
		// sendComment.
		case 4:
			convertView = mInflater.inflate(R.layout.news_detail_textview, null);
			TextView tvNoComment = (TextView) convertView.findViewById(R.id.tv_no_comment);
			tvNoComment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mActivity.sendComment();
				}
			});
			break;

		default:
			break;
		}
		return convertView;
	}

	/** 从服务器获取到的推荐新闻列表*/
	public View getRecommendNewsView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.recommend_news_view, null);
		}
		Log.d("====", convertView.toString());
		
		// The header band is found in every row but shown only on the section's first row.
		View taglayout =  convertView.findViewById(R.id.taglayout);
		TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
		if (position == 0) {
			taglayout.setVisibility(View.VISIBLE);
			tv_tag.setText(R.string.splendid_recommend);
		}else {
			taglayout.setVisibility(View.GONE);
		}
		
		final NewsSimpleInfo info = mRecommendNewsInfos.get(position);
		LinearLayout ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
		// Clearing first keeps a reused row from holding the previous item view next to the new
		// one.
		ll_content.removeAllViews();
		ll_content.addView(NewsListViewHelper.getItemView(mActivity, info));
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Video items open another VideoDetailActivity and every other layout opens
				// NewsDetailActivity; both receive the id as "news_id".
				if (info.layout == NewsSimpleInfo.LAYOUT_VIODE) {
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
	
	/** 从服务器端获取到的相关新闻列表*/
	public View getRelatedNewsView(int position,  View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.recommend_news_view, null);
		}
		Log.d("====", convertView.toString());
		
		View taglayout =  convertView.findViewById(R.id.taglayout);
		TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_tag);
		if (position == 0) {
			taglayout.setVisibility(View.VISIBLE);
			tv_tag.setText(R.string.related_recommend);
		}else {
			taglayout.setVisibility(View.GONE);
		}
		
		// Same layout and click handling as getRecommendNewsView; only the source list and the
		// header text differ.
		final NewsSimpleInfo info = mRelatedNewsInfos.get(position);
		LinearLayout ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
		ll_content.removeAllViews();
		ll_content.addView(NewsListViewHelper.getItemView(mActivity, info));
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (info.layout == NewsSimpleInfo.LAYOUT_VIODE) {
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
	
	/** 热门评论*/
	public View getHotCommentView(int position,  View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.news_detail_item3, null);
		}
		Log.d("====", convertView.toString());
		
		View taglayout =  convertView.findViewById(R.id.ll_com_tagview);
		TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_com_tag);
		if (position == 0) {
			taglayout.setVisibility(View.VISIBLE);
			// The hot header shows the size of the hot list itself.
			tv_tag.setText(mActivity.getString(R.string.hot_comment)+" ("+mHotCommentInfos.size()+")");
		}else {
			taglayout.setVisibility(View.GONE);
		}
		
		final CommentInfo info = mHotCommentInfos.get(position);
	
		ImageView mIvCover = (ImageView)convertView.findViewById(R.id.iv_com_cover);
		TextView mTvName =(TextView)convertView.findViewById(R.id.tv_com_name);
		TextView mTvTime =(TextView)convertView.findViewById(R.id.tv_com_time);
		TextView mTvContent =(TextView)convertView.findViewById(R.id.tv_com_content);
		TextView mTvPraise =(TextView)convertView.findViewById(R.id.tv_com_praise);
		TextView  mTvReply=(TextView)convertView.findViewById(R.id.tv_com_reply);
		
		new ImageDownloadHelper(mActivity, mIvCover, info.header, R.drawable.user_default).run();
		mTvName.setText(info.name);
		// An empty name shows the anonymous label instead; info.name must be non-null because
		// isEmpty is called on it.
		if (info.name.isEmpty()) {
			mTvName.setText(R.string.anonymity);
		}
		
		mTvTime.setText(Utils.getNewsDate(info.time));
		// getFontMetrics(null) returns the font's recommended line spacing, which is handed to the
		// conversion together with the comment text.
		float fontHeight =  mTvContent.getPaint().getFontMetrics(null);
		mTvContent.setText(Utils.convertNormalStringToSpannableString(mActivity, info.content, true, fontHeight));
		// The selected state marks comments this user has already praised.
		mTvPraise.setSelected(info.ispraise == 1);
		mTvPraise.setText(info.praiseNum+"");
		mTvPraise.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An already praised comment only shows a toast. Otherwise a request goes out, and
				// the count changes only when onUserPraise reports success.
				if (info.ispraise == 1) {
					Toast.makeText(mActivity, R.string.is_praised, Toast.LENGTH_SHORT).show();
					return;
				} else {
					sendPraise(info.commentId); 
				}
				
			}
		});
		mTvReply.setText(mActivity.getString(R.string.reply) + info.replyNum);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the comment detail screen with the whole comment object and this adapter's
				// news id.
				Intent intent = new Intent(mActivity, CommentDetailActivity.class);
				intent.putExtra("comment_info", info);
				intent.putExtra("news_id", mNewsId);
				mActivity.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/** 最新评论*/
		public View getNewCommentView(int position,  View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.news_detail_item3, null);
			}
			Log.d("====", convertView.toString());
			
			View taglayout =  convertView.findViewById(R.id.ll_com_tagview);
			TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_com_tag);
			if (position == 0) {
				taglayout.setVisibility(View.VISIBLE);
				// Unlike the hot header, this header shows mTotalCommentCount, not the size of
				// mNewCommentInfos.
				tv_tag.setText(mActivity.getString(R.string.new_comment)+" ("+mTotalCommentCount+")");
			}else {
				taglayout.setVisibility(View.GONE);
			}
		
			final CommentInfo info = mNewCommentInfos.get(position);
		
			ImageView mIvCover = (ImageView)convertView.findViewById(R.id.iv_com_cover);
			TextView mTvName =(TextView)convertView.findViewById(R.id.tv_com_name);
			TextView mTvTime =(TextView)convertView.findViewById(R.id.tv_com_time);
			TextView mTvContent =(TextView)convertView.findViewById(R.id.tv_com_content);
			TextView mTvPraise =(TextView)convertView.findViewById(R.id.tv_com_praise);
			TextView  mTvReply=(TextView)convertView.findViewById(R.id.tv_com_reply);
			
			new ImageDownloadHelper(mActivity, mIvCover, info.header, R.drawable.user_default).run();
			mTvName.setText(info.name);
			if (info.name.isEmpty()) {
				mTvName.setText(R.string.anonymity);
			}
			mTvTime.setText(Utils.getNewsDate(info.time));
			float fontHeight =  mTvContent.getPaint().getFontMetrics(null);
			mTvContent.setText(Utils.convertNormalStringToSpannableString(mActivity, info.content, true, fontHeight));
			mTvPraise.setSelected(info.ispraise == 1);
			mTvPraise.setText(info.praiseNum+"");
			mTvPraise.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (info.ispraise == 1) {
						Toast.makeText(mActivity, R.string.is_praised, Toast.LENGTH_SHORT).show();
						return;
					} else {
						sendPraise(info.commentId); 
					}
					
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
		
		/**发送点赞request*/
		private void sendPraise(String commentId) {
			// The adapter is its own listener, so the reply arrives in onUserPraise or
			// onRequestError.
			UserPraiseRequest request = new UserPraiseRequest(this);
			request.reqNewsId = mNewsId;
			request.reqCommentId = commentId;
			request.reqUserId = CJApplication.getLoginUserId();
			RequestManager.getInstance().sendRequest(request);
		}
	
	@Override
	public void onRequestError(RequestBase r) {
		// Nothing local changes on failure, so the counter keeps its old value and selected state.
		RequestErrorHelper.requestErrorhandler(r, true);
	}
	@Override
	public void onUserPraise(UserPraiseRequest r) {
		// A result of 0 counts as success and raises the local count. IS_PRAISE means the server
		// already holds this praise, so only a toast and a redraw follow. Any other result is
		// ignored.
		if (r.repResult == 0) {
			setCommentPraise(r.reqCommentId);
		} else if (r.repResult == UserPraiseRequest.IS_PRAISE) {
			Toast.makeText(mActivity, R.string.is_praised, Toast.LENGTH_SHORT).show();
			notifyDataSetChanged();
		}
	}
	/**更新点赞数量*/
	public void setCommentPraise(String commentId) {
		// Every row with this id, hot or new, gets its count raised by one and is marked praised.
		// If nothing matches, no redraw happens.
		List<CommentInfo> infos = new ArrayList<CommentInfo>(mNewCommentInfos);
		// The combined list is new, but its elements are the adapter's own CommentInfo objects, so
		// changing them changes the shown rows. mNewCommentInfos must be non-null for the copy
		// above.
		if (mHotCommentInfos != null)
			infos.addAll(mHotCommentInfos);
		for (int i=0; i < infos.size(); i++) {
			CommentInfo info =  infos.get(i);
			if (info.commentId.equals(commentId)) {
				infos.get(i).praiseNum ++;
				infos.get(i).ispraise = 1;
				// Runs once per match, so the redraw picks up the new count and the selected
				// state.
				notifyDataSetChanged();
			}
		}
	}
}
