/*
 * Shows the about screen: after the base setup, it fills the header title, puts a back arrow on
 * the left button that closes the activity, and writes the app's version name into a formatted
 * text line.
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
import com.raldevan.caijie.utils.Utils;

@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends BaseActivity
{

	@ViewInject(R.id.header_title)
	private TextView mTvTitle;
	
	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;
	
	@ViewInject(R.id.tv_version)
	private TextView mTvVersion;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mTvTitle.setText(R.string.set_about_us);
		
		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.btn_back_left, 0, 0, 0);
		
		// The value from Utils.getCurrentVersionName is substituted into the au_current_version
		// format string.
		mTvVersion.setText(String.format(getString(R.string.au_current_version), Utils.getCurrentVersionName()));
	}
	
	@OnClick(R.id.left_btn)
	private void onBackClick(View v)
	{
		finish();
	}
	
	
}
