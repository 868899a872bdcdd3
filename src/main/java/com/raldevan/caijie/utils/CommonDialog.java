/*
 * Shows a title and a message with OK and cancel buttons, using the dialog_common layout. Each
 * button press goes to one listener together with a flag saying whether it was OK.
 */
package com.raldevan.caijie.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.raldevan.caijie.R;

/**
 * 带标题、内容、确定和取消按钮的提示框。点击按钮后不会自动关闭，由调用者在回调中关闭。
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

	private String mTitle;
	private String mMessage;
	/**
	 * Optional. With no listener set, button presses do nothing.
	 */
	private onButtonClickListener mListener;

	public interface onButtonClickListener {
		public void onClick(View v, boolean isOkBtn);
	}

	public CommonDialog(Context context, String title, String message) {
		super(context);
		mTitle = title;
		mMessage = message;
	}

	public void setOnButtonClickListener(onButtonClickListener listener) {
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to run before setContentView, because the platform rejects a window feature
		// request once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_common);

		((TextView) findViewById(R.id.dialog_title)).setText(mTitle);
		((TextView) findViewById(R.id.dialog_message)).setText(mMessage);
		findViewById(R.id.dialog_ok).setOnClickListener(this);
		findViewById(R.id.dialog_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			// Any view other than dialog_ok, which here means the cancel button, reports isOkBtn
			// as false.
			mListener.onClick(v, v.getId() == R.id.dialog_ok);
		}
	}
}
