/*
 * Shows one comment as the top row of a list with its replies below it, and lets the user post a
 * reply or praise the comment or any reply. onCreate reads the comment and news id from the
 * intent, draws the top row and asks for the replies. The request callbacks then either replace
 * mReplyInfos or change counters inside the CommentInfo objects, and redraw through showComment or
 * the adapter. The top row and the reply rows use the same layout and are filled by bindComment,
 * so a praise tap on either one goes through sendPraise and then onUserPraise.
 */
package com.raldevan.caijie.activity.channel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.activity.login.LoginActivity;
import com.raldevan.caijie.bean.CommentInfo;
import com.raldevan.caijie.datareport.DataReportManager;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.news.GetCommentCommentListRequest;
import com.raldevan.caijie.request.users.CommentCommentRequest;
import com.raldevan.caijie.request.users.UserPraiseRequest;
import com.raldevan.caijie.utils.ImageDownloadHelper;
import com.raldevan.caijie.utils.Utils;
import com.raldevan.caijie.view.InputFaceView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 评论详情：一条评论和它的回复，可以回复和点赞
 * 
 * @desc 评论本身是列表的头布局，下面是回复列表（从旧到新），底部是回复输入框
 */
@ContentView(R.layout.activity_comment_detail)
public class CommentDetailActivity extends BaseActivity implements
		View.OnClickListener,
		GetCommentCommentListRequest.OnGetCommentCommentListListener,
		CommentCommentRequest.OnCommentCommentListener,
		UserPraiseRequest.OnUserPraiseListener {

	/**
	 * Intent extra key for the CommentInfo shown at the top. The page closes if this extra is
	 * missing.
	 */
	public static final String COMMENT_INFO = "comment_info";

	/**
	 * Intent extra key for the news id. Every request here sends it together with a comment id.
	 */
	public static final String NEWS_ID = "news_id";

	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;

	@ViewInject(R.id.header_title)
	private TextView mTvTitle;

	@ViewInject(R.id.lv_comment)
	private ListView mLvComment;

	@ViewInject(R.id.et_comment)
	private EditText mEtComment;

	@ViewInject(R.id.ib_face)
	private ImageButton mIbFace;

	@ViewInject(R.id.tv_commit)
	private TextView mTvCommit;

	@ViewInject(R.id.ifv_face)
	private InputFaceView mIfvFace;

	/**
	 * The comment at the top. Its replyNum, praiseNum and ispraise are changed in place after a
	 * successful reply or praise, and the top row is redrawn from this object.
	 */
	private CommentInfo mCommentInfo;

	private String mNewsId;

	// 评论本身，列表的头布局
	private View mCommentView;

	/**
	 * Starts empty so the adapter can count rows before the list request returns.
	 * onGetCommentCommentList then replaces this object with the list from the response.
	 */
	private List<CommentInfo> mReplyInfos = new ArrayList<CommentInfo>();

	private ReplyAdapter mAdapter;

	/**
	 * Read from preferences on the first sendReply and kept for the rest of the activity.
	 */
	private Set<String> mSensitiveWords;

	/**
	 * Whether the face panel is shown. The face button toggles it; a tap on the text field or a
	 * successful reply clears it.
	 */
	private boolean mIsFaceShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCommentInfo = (CommentInfo) this.getIntent().getSerializableExtra(COMMENT_INFO);
		mNewsId = this.getIntent().getStringExtra(NEWS_ID);
		// Neither the top row nor any request can be built without both extras, so the page closes
		// before any view is set up.
		if (mCommentInfo == null || mNewsId == null) {
			this.finish();
			return;
		}

		mTvTitle.setText(R.string.news_comment_detail_title);
		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);

		// Inflated against the list to get its layout params, but not attached. addHeaderView
		// makes it row 0, ahead of the adapter's rows.
		mCommentView = LayoutInflater.from(this).inflate(R.layout.news_detail_item3,
				mLvComment, false);
		// The tag section holds the replies' heading (see ReplyAdapter.getView), so the top
		// comment hides it.
		mCommentView.findViewById(R.id.ll_com_tagview).setVisibility(View.GONE);
		// The header is added before setAdapter, which older platform versions require.
		mLvComment.addHeaderView(mCommentView);
		mAdapter = new ReplyAdapter();
		mLvComment.setAdapter(mAdapter);
		showComment();

		mIfvFace.setEditText(mEtComment);

		mTvLeft.setOnClickListener(this);
		mTvCommit.setOnClickListener(this);
		mIbFace.setOnClickListener(this);
		mEtComment.setOnClickListener(this);

		getReplyList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			this.finish();
			break;

		case R.id.tv_commit:
			sendReply();
			break;

		case R.id.et_comment:
			mIfvFace.setVisibility(View.GONE);
			mIsFaceShow = false;
			break;

		// Opening the panel hides the keyboard first. Closing the panel does not bring the
		// keyboard back.
		case R.id.ib_face:
			if (mIsFaceShow) {
				mIfvFace.setVisibility(View.GONE);
				mIsFaceShow = false;
			} else {
				Utils.hideInputMethod(mEtComment);
				mIfvFace.setVisibility(View.VISIBLE);
				mIsFaceShow = true;
			}
			break;
		}
	}

	/**
	 * Asks for the replies to mCommentInfo. The result arrives in onGetCommentCommentList; a
	 * failure arrives in onRequestError.
	 */
	public void getReplyList() {
		GetCommentCommentListRequest request = new GetCommentCommentListRequest(this);
		request.reqNewsId = mNewsId;
		request.reqCommentId = mCommentInfo.commentId;
		this.sendRequest(request);
	}

	/**
	 * The checks run in this order: login, empty text, sensitive words. The first failure shows a
	 * toast and nothing is sent. When login is missing, LoginActivity opens and the typed text
	 * stays in the field.
	 */
	public void sendReply() {
		// 回复需要登录，同发表评论
		if (CJApplication.getLoginUserId().isEmpty()) {
			Toast.makeText(CJApplication.getInst(), R.string.need_login,
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
			return;
		}

		if (mSensitiveWords == null) {
			mSensitiveWords = Utils.getStringSetPreference("sensitive_words",
					new HashSet<String>());
		}

		String content = mEtComment.getText().toString();
		if (content.isEmpty()) {
			Toast.makeText(this, R.string.content_empty, Toast.LENGTH_SHORT).show();
			return;
		}

		// A plain substring match: a stored word found anywhere in the text blocks the reply. For
		// example, the word "ab" blocks "xaby".
		Iterator<String> it = mSensitiveWords.iterator();
		while (it.hasNext()) {
			if (content.contains(it.next())) {
				Toast.makeText(this, R.string.content_has_sensitive, Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}

		// The report is saved before the request is sent, so it is recorded even when the server
		// refuses the reply.
		DataReportManager.saveDataReport(DataReportManager.Page.PageCommentDetail,
				DataReportManager.Action.ActionComment, content);

		CommentCommentRequest request = new CommentCommentRequest(this);
		request.reqUserId = CJApplication.getLoginUserId();
		request.reqNewsId = mNewsId;
		request.reqCommentId = mCommentInfo.commentId;
		request.reqContent = content;
		this.sendRequest(request);
	}

	/**
	 * The praise count is not changed here. Only onUserPraise changes it, once the server answers
	 * 0.
	 */
	private void sendPraise(String commentId) {
		UserPraiseRequest request = new UserPraiseRequest(this);
		request.reqNewsId = mNewsId;
		request.reqCommentId = commentId;
		request.reqUserId = CJApplication.getLoginUserId();
		this.sendRequest(request);
		DataReportManager.saveDataReport(DataReportManager.Page.PageCommentDetail,
				DataReportManager.Action.ActionPraise, commentId);
	}

	/**
	 * One error handler serves all three request types of this page.
	 */
	@Override
	public void onRequestError(RequestBase request) {
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void onGetCommentCommentList(GetCommentCommentListRequest request) {
		mReplyInfos = request.repCommentList;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCommentComment(CommentCommentRequest request) {
		// 0 means the reply was saved. Any other value only shows the failure toast and keeps the
		// typed text.
		if (request.repResult == 0) {
			Toast.makeText(this, R.string.commit_success, Toast.LENGTH_SHORT).show();

			Utils.hideInputMethod(mEtComment);
			mEtComment.setText("");
			mIfvFace.setVisibility(View.GONE);
			mIsFaceShow = false;

			// As with a new comment, the reply is shown at once from the sent text with the
			// pending-review note; replies run oldest first, so it goes last.
			mReplyInfos.add(CommentInfo.createSelfComment(request.repCommentid,
					request.reqContent + getString(R.string.comment_is_verify)));
			// Only the count on the top row is kept here. The heading above the replies counts
			// mReplyInfos in getView, so it grows from the add above.
			mCommentInfo.replyNum += 1;
			showComment();
			mAdapter.notifyDataSetChanged();
			// Row 0 is the comment itself, so the last reply is at the reply count.
			mLvComment.setSelection(mReplyInfos.size());
		} else {
			Toast.makeText(this, R.string.commit_failure, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onUserPraise(UserPraiseRequest request) {
		// IS_PRAISE means the server already has this praise. Any other non-zero result shows
		// nothing.
		if (request.repResult == 0) {
			setCommentPraise(request.reqCommentId);
		} else if (request.repResult == UserPraiseRequest.IS_PRAISE) {
			Toast.makeText(this, R.string.is_praised, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The top comment is checked first; after that, only the first reply with a matching id is
	 * changed. Example: a praised reply with praiseNum 3 becomes 4 with ispraise 1, so the next
	 * tap on it only shows the toast.
	 */
	private void setCommentPraise(String commentId) {
		if (mCommentInfo.commentId.equals(commentId)) {
			mCommentInfo.praiseNum += 1;
			mCommentInfo.ispraise = 1;
			showComment();
			return;
		}
		for (CommentInfo info : mReplyInfos) {
			if (info.commentId.equals(commentId)) {
				info.praiseNum += 1;
				info.ispraise = 1;
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * The reply label is followed directly by replyNum, with no space between them.
	 */
	private void showComment() {
		bindComment(mCommentView, mCommentInfo);
		TextView tvReply = (TextView) mCommentView.findViewById(R.id.tv_com_reply);
		tvReply.setText(getString(R.string.reply) + mCommentInfo.replyNum);
	}

	/**
	 * Fills one news_detail_item3 row the way the news detail list does.
	 */
	private void bindComment(View view, final CommentInfo info) {
		// Every field and the click listener are set on each call because ReplyAdapter reuses
		// rows. The listener captures info, so a reused row acts on its current item.
		ImageView ivCover = (ImageView) view.findViewById(R.id.iv_com_cover);
		TextView tvName = (TextView) view.findViewById(R.id.tv_com_name);
		TextView tvTime = (TextView) view.findViewById(R.id.tv_com_time);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_com_content);
		TextView tvPraise = (TextView) view.findViewById(R.id.tv_com_praise);

		new ImageDownloadHelper(this, ivCover, info.header, R.drawable.user_default).run();
		tvName.setText(info.name);
		// An empty name shows the anonymous label instead.
		if (info.name.isEmpty())
			tvName.setText(R.string.anonymity);
		tvTime.setText(Utils.getNewsDate(info.time));
		float fontHeight = tvContent.getPaint().getFontMetrics(null);
		tvContent.setText(Utils.convertNormalStringToSpannableString(this, info.content,
				true, fontHeight));
		tvPraise.setSelected(info.ispraise == 1);
		tvPraise.setText(info.praiseNum + "");
		tvPraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An item already praised only gets the toast, and no request is sent.
				if (info.ispraise == 1)
					Toast.makeText(CommentDetailActivity.this, R.string.is_praised,
							Toast.LENGTH_SHORT).show();
				else
					sendPraise(info.commentId);
			}
		});
	}

	private class ReplyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mReplyInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mReplyInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CommentDetailActivity.this).inflate(
						R.layout.news_detail_item3, parent, false);
			}
			// Visibility is set in both branches because convertView may be a reused row that
			// showed the heading.
			View taglayout = convertView.findViewById(R.id.ll_com_tagview);
			TextView tvTag = (TextView) convertView.findViewById(R.id.tv_com_tag);
			// Only the first reply carries the section header with the number of replies.
			if (position == 0) {
				taglayout.setVisibility(View.VISIBLE);
				// Example: with 4 replies, the first reply row reads the reply label followed by "
				// (4)".
				tvTag.setText(getString(R.string.reply) + " (" + mReplyInfos.size() + ")");
			} else {
				taglayout.setVisibility(View.GONE);
			}
			// Replies are not replied to in turn, so their rows show no reply count.
			convertView.findViewById(R.id.tv_com_reply).setVisibility(View.GONE);

			bindComment(convertView, mReplyInfos.get(position));
			return convertView;
		}
	}

}
