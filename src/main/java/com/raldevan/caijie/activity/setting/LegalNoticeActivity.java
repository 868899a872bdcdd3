/*
 * Shows the legal notice: onCreate sets the header and back arrow, then reads the whole
 * legal_notice.txt asset into a byte array, decodes it and places the text in the content view.
 */
package com.raldevan.caijie.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;

import java.io.IOException;
import java.io.InputStream;

@ContentView(R.layout.activity_legal_notice)
public class LegalNoticeActivity extends BaseActivity
{

	@ViewInject(R.id.header_title)
	private TextView mTvTitle;
	
	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;
	
	@ViewInject(R.id.tv_content)
	private TextView mTvContent;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mTvTitle.setText(R.string.set_disclaimer);
		
		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.btn_back_left, 0, 0, 0);
		
		try
		{
			InputStream is = getAssets().open("legal_notice.txt");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// The bytes are decoded as GB2312, so the asset must be saved in that encoding or the
			// notice shows garbled characters.
			String text = new String(buffer, "GB2312");
			mTvContent.setText(text);
			
		} catch (IOException e)
		{
			// A missing or unreadable asset is rethrown unchecked, so onCreate ends with a crash.
			throw new RuntimeException(e);
		}
	}
	
	@OnClick(R.id.left_btn)
	private void onBackClick(View v)
	{
		finish();
	}
	
	
}
