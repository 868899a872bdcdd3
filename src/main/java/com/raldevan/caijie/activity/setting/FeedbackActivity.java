/*
 * Lets the logged-in user send written feedback. Tapping commit reads the input and rejects empty
 * text with a toast. Otherwise it fills a FeedBackRequest with the login user id and the text and
 * hands it to sendRequest. The outcome returns through the listener methods: onFeedBack toasts
 * success and empties the input, and onRequestError passes the request to RequestErrorHelper.
 */
package com.raldevan.caijie.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.raldevan.caijie.request.other.FeedBackRequest;

@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity implements FeedBackRequest.OnFeedBackListener
{

	@ViewInject(R.id.header_title)
	private TextView mTvTitle;

	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;

	@ViewInject(R.id.et_input)
	private EditText mEtInput;

	@ViewInject(R.id.btn_commit)
	private Button mBtnCommint;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mTvTitle.setText(R.string.feedback);

		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.btn_back_left, 0, 0, 0);
	}

	@OnClick(R.id.left_btn)
	private void onBackClick(View v)
	{
		finish();
	}

	@OnClick(R.id.btn_commit)
	private void onCommitClick(View v)
	{
		String content = mEtInput.getText().toString();
		// isEmpty checks length only, so text made only of spaces passes and is sent.
		if (content.isEmpty())
		{
			Toast.makeText(FeedbackActivity.this, R.string.input_feedback,
					Toast.LENGTH_SHORT).show();
		} else
		{
			sendFeedback(content);
		}
	}

	private void sendFeedback(String content)
	{
		// This activity, which implements FeedBackRequest.OnFeedBackListener, is passed to the
		// request's constructor.
		FeedBackRequest request = new FeedBackRequest(this);
		request.reqUserId = CJApplication.getLoginUserId();
		request.reqFeedback = content;
		sendRequest(request);
	}

	@Override
	public void onRequestError(RequestBase request)
	{
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void onFeedBack(FeedBackRequest request)
	{
		Toast.makeText(FeedbackActivity.this, R.string.commit_success,
				Toast.LENGTH_SHORT).show();
		// Emptying the field means a second tap on commit hits the empty check instead of sending
		// the same text again.
		mEtInput.setText("");
	}

}
