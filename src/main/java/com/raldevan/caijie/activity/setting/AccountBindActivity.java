/*
 * Shows the account binding screen with check boxes for three services. onCreate sets the header
 * and back arrow, then routes clicks on the three boxes to this activity's onClick. The back
 * button is wired separately through the xUtils OnClick annotation and closes the screen.
 */
package com.raldevan.caijie.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;

@ContentView(R.layout.activity_account_bind)
public class AccountBindActivity extends BaseActivity implements View.OnClickListener
{
	
	@ViewInject(R.id.header_title)
	private TextView mTvTitle;
	
	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;
	
	@ViewInject(R.id.cb_qq)
	private CheckBox mCbQQ;
	
	@ViewInject(R.id.cb_weixin)
	private CheckBox mCbWeixin;
	
	@ViewInject(R.id.cb_weibo)
	private CheckBox mCbWeibo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mTvTitle.setText(R.string.set_bind_id);
		
		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.btn_back_left, 0, 0, 0);
		
		mCbQQ.setOnClickListener(this);
		mCbWeixin.setOnClickListener(this);
		mCbWeibo.setOnClickListener(this);
	}
	
	@OnClick(R.id.left_btn)
	private void onBackClick(View v)
	{
		finish();
	}

	@Override
	public void onClick(View v)
	{
		// Branches on the clicked view's id; only the three check boxes register this listener, so
		// these are the only ids that arrive here.
		switch (v.getId()) 
		{
		case R.id.cb_qq:
		{
			break;
		}
		case R.id.cb_weixin:
		{
			break;
		}
		case R.id.cb_weibo:
		{
			break;
		}
		}
		
	}

}
