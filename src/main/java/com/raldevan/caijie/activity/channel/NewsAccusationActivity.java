/*
 * Lets the user report one news item. A reason picked from a radio group and any typed text are
 * joined into one reason string and sent with NewsAccusationRequest. The page closes only when the
 * server answers 0.
 */
package com.raldevan.caijie.activity.channel;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.news.NewsAccusationRequest;

/**
 * 举报新闻：选择一个原因和/或填写说明后提交
 */
@ContentView(R.layout.activity_news_accusation)
public class NewsAccusationActivity extends BaseActivity implements
		NewsAccusationRequest.OnNewsAccusationListener {

	public static final String NEWS_ID = "news_id";

	@ViewInject(R.id.header_title)
	private TextView mTvTitle;

	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;

	@ViewInject(R.id.rg_reason)
	private RadioGroup mRgReason;

	@ViewInject(R.id.et_input)
	private EditText mEtInput;

	private String mNewsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mNewsId = this.getIntent().getStringExtra(NEWS_ID);
		// There is nothing to report without a news id, so the page closes at once.
		if (mNewsId == null) {
			this.finish();
			return;
		}

		mTvTitle.setText(R.string.news_accusation_title);
		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.btn_back_left, 0, 0, 0);
	}

	@OnClick(R.id.left_btn)
	private void onBackClick(View v) {
		finish();
	}

	@OnClick(R.id.btn_commit)
	private void onCommitClick(View v) {
		// The picked reason and the typed text are sent together; either one alone is enough.
		String reason = "";
		// With no button checked the id is -1 and no view is found, so the reason stays empty.
		RadioButton checked = (RadioButton) findViewById(mRgReason.getCheckedRadioButtonId());
		if (checked != null) {
			reason = checked.getText().toString();
		}
		String content = mEtInput.getText().toString();
		if (!content.isEmpty()) {
			// Example: the picked reason "Spam" and the text "fake" give "Spam：fake", with a
			// full-width colon. Text alone gives "fake".
			reason = reason.isEmpty() ? content : reason + "：" + content;
		}

		if (reason.isEmpty()) {
			Toast.makeText(this, R.string.news_accusation_empty, Toast.LENGTH_SHORT).show();
			return;
		}

		NewsAccusationRequest request = new NewsAccusationRequest(this);
		request.reqUserId = CJApplication.getLoginUserId();
		request.reqNewsId = mNewsId;
		request.reqReason = reason;
		sendRequest(request);
	}

	@Override
	public void onRequestError(RequestBase request) {
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void onNewsAccusation(NewsAccusationRequest request) {
		// On any non-zero result the page stays open with the input kept, so the user can send
		// again.
		if (request.repResult == 0) {
			Toast.makeText(this, R.string.news_accusation_success, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(this, R.string.commit_failure, Toast.LENGTH_SHORT).show();
		}
	}

}
