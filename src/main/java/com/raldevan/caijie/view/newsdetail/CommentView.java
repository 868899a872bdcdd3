/*
 * A single comment row. The constructor inflates list_item_comment into this layout and injects
 * the annotated child views, and initView then fills them from a CommentInfo. An optional tag
 * header shows above the row when it is the first one.
 */
package com.raldevan.caijie.view.newsdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.raldevan.caijie.R;
import com.raldevan.caijie.bean.CommentInfo;
import com.raldevan.caijie.utils.ImageDownloadHelper;

public class CommentView extends LinearLayout {
	private Context mContext;

	@ViewInject(R.id.ll_com_tagview)
	private View mTagView;

	@ViewInject(R.id.tv_com_tag)
	private TextView mTvTag;

	@ViewInject(R.id.iv_com_cover)
	private ImageView mIvCover;

	@ViewInject(R.id.tv_com_name)
	private TextView mTvName;

	@ViewInject(R.id.tv_com_time)
	private TextView mTvTime;

	@ViewInject(R.id.tv_com_content)
	private TextView mTvContent;

	@ViewInject(R.id.tv_com_praise)
	private TextView mTvPraise;

	@ViewInject(R.id.tv_com_reply)
	private TextView mTvReply;

	public CommentView(Context context) {
		this(context, null);
	}

	public CommentView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		View.inflate(context, R.layout.list_item_comment, this);
		// Injection has to follow inflation, since the annotated ids only exist once the layout is
		// attached to this view.
		ViewUtils.inject(this, this);

		mContext = context;
	}

	/**
	 * Expects comment and its name to be non-null, and hotTag is only used when isFirst is true.
	 */
	public void initView(boolean isFirst, String hotTag, CommentInfo comment) {
		if (isFirst) {
			mTagView.setVisibility(View.VISIBLE);
			mTvTag.setText(hotTag);
		} else {
			mTagView.setVisibility(View.GONE);
		}

		// The avatar loads from comment.header, with btn_back_left passed to the helper as its
		// drawable.
		ImageDownloadHelper imageLoader = new ImageDownloadHelper(mContext,
				mIvCover, comment.header, R.drawable.btn_back_left);
		imageLoader.run();

		mTvName.setText(comment.name);
		// An empty name is overwritten with the anonymity string after being set.
		if (comment.name.isEmpty()) {
			mTvName.setText(R.string.anonymity);
		}

		mTvTime.setText(comment.time);
		mTvContent.setText(comment.content);
		// The counts are concatenated into strings because setText(int) would treat them as
		// resource ids.
		mTvPraise.setText(comment.praiseNum + "");
		mTvReply.setText(comment.replyNum + "");
	}
}
