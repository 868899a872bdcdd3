/*
 * Lets a signed-in user write and post a comment on one news item. The caller passes the news id
 * in the intent. The user types text, optionally picking faces from a panel, and sendComment
 * checks the text before sending a NewsCommentRequest. The reply arrives in onNewsComment, which
 * on success returns a locally built CommentInfo through the activity result and closes.
 * mIsFaceShow tracks the face panel, so tapping the input hides the panel and opening the panel
 * hides the keyboard.
 */
package com.raldevan.caijie.activity.channel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.bean.CommentInfo;
import com.raldevan.caijie.datareport.DataReportManager;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.users.NewsCommentRequest;
import com.raldevan.caijie.utils.Utils;
import com.raldevan.caijie.view.InputFaceView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 评论
 */
@ContentView(R.layout.activity_news_comment)
public class NewsCommentActivity extends BaseActivity implements
		View.OnClickListener, NewsCommentRequest.OnNewsCommentListener {
	@ViewInject(R.id.ll_comment_view)
	private View mViewComment;

	@ViewInject(R.id.tv_cancel)
	private TextView mTvCancel;

	@ViewInject(R.id.tv_commit)
	private TextView mTvCommit;

	@ViewInject(R.id.tv_face)
	private TextView mTvFace;

	@ViewInject(R.id.et_input)
	private EditText mEtInput;

	@ViewInject(R.id.ifv_face)
	private InputFaceView mIfvFace;

	public static final String NEWS_ID = "news_id";

	public static final String COMMENT_INFO = "comment_info";

	private String mNewsId;

	/**
	 * Loaded from preferences on the first send and kept for the activity's life; when no
	 * preference exists, the empty set lets all text pass.
	 */
	private Set<String> mSensitiveWords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a news id there is nothing to comment on, so the screen closes before any view
		// is wired.
		mNewsId = this.getIntent().getStringExtra(NEWS_ID);
		if (mNewsId == null) {
			this.finish();
			return;
		}

		// Links the face panel to the input, so chosen faces go into the same text that
		// sendComment reads.
		mIfvFace.setEditText(mEtInput);

		mViewComment.setOnClickListener(this);
		mTvCancel.setOnClickListener(this);
		mTvCommit.setOnClickListener(this);
		mEtInput.setOnClickListener(this);
		mTvFace.setOnClickListener(this);
	}

	private boolean mIsFaceShow = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the outer area acts like cancel: the keyboard is hidden first, then the screen
		// closes with no result data.
		case R.id.ll_comment_view:
		case R.id.tv_cancel:
			Utils.hideInputMethod(mEtInput);
			this.finish();
			break;

		case R.id.tv_commit:
			sendComment();
			break;

		case R.id.et_input:
			mIfvFace.setVisibility(View.GONE);
			mIsFaceShow = false;
			break;

		case R.id.tv_face:
			if (mIsFaceShow) {
				mIfvFace.setVisibility(View.GONE);
				mIsFaceShow = false;
			} else {
				Utils.hideInputMethod(mEtInput);
				mIfvFace.setVisibility(View.VISIBLE);
				mIsFaceShow = true;
			}
			break;
		}
	}

	public void sendComment() {
		if (mSensitiveWords == null) {
			mSensitiveWords = Utils.getStringSetPreference("sensitive_words",
					new HashSet<String>());
		}

		String content = mEtInput.getText().toString();
		// Only the empty string is rejected; whitespace such as "  " passes on to the word check.
		if (content.isEmpty()) {
			Toast.makeText(this, R.string.content_empty, Toast.LENGTH_SHORT).show();
			return;
		}

		// Any word found as a substring blocks the post, e.g. the word "ab" rejects "xaby".
		Iterator<String> it = mSensitiveWords.iterator();
		while (it.hasNext()) {
			if (content.contains(it.next())) {
				Toast.makeText(this, R.string.content_has_sensitive, Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}

		// The report is saved before sending, so it records attempts whether or not the server
		// accepts them.
		DataReportManager.saveDataReport(DataReportManager.Page.PageNewsDetail,
				DataReportManager.Action.ActionComment, content);

		NewsCommentRequest request = new NewsCommentRequest(this);
		request.reqNewsId = mNewsId;
		request.reqUserId = CJApplication.getLoginUserId();
		request.reqContent = content;
		this.sendRequest(request);

	}

	@Override
	public void onRequestError(RequestBase request) {
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void onNewsComment(NewsCommentRequest request) {
		// A result of 0 is the success case; any other value only shows a failure toast and leaves
		// the text in place for a retry.
		if (request.repResult == 0) {
			Toast.makeText(this, R.string.commit_success, Toast.LENGTH_SHORT).show();

			Utils.hideInputMethod(mEtInput);
			mEtInput.setText("");

			Intent intent = new Intent();
			// The returned comment carries the new comment id and the typed text with the review
			// notice appended, so the caller can show it at once.
			intent.putExtra(COMMENT_INFO, CommentInfo.createSelfComment(
					request.repCommentid, request.reqContent
							+ getString(R.string.comment_is_verify)));
			// NewsDetailActivity's onActivityResult checks only its own request code, not this
			// result code.
			this.setResult(50, intent);

			finish();
		} else {
			Toast.makeText(this, R.string.commit_failure, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		this.overridePendingTransition(0, 0);
	}

	/**
	 * Every close path, including cancel and success, goes through here, so each one leaves
	 * without a transition animation.
	 */
	@Override
	public void finish() {
		super.finish();

		this.overridePendingTransition(0, 0);
	}

}
