/*
 * Lets the user pick one of five text sizes. onCreate reads the stored float under "text_size" and
 * marks the matching row with a check icon on its right. Every tap then clears all five icons,
 * marks the tapped row and writes that row's CjCongif constant back under the same key, so the
 * marked row and the stored value stay in step.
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
import com.raldevan.caijie.config.CjCongif;
import com.raldevan.caijie.utils.Utils;

@ContentView(R.layout.activity_set_textsize)
public class SetTextSizeActivity extends BaseActivity implements
		View.OnClickListener
{

	
	@ViewInject(R.id.header_title)
	private TextView mTvTitle;
	
	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;
	
	@ViewInject(R.id.tv_size_1)
	private TextView mTvSize1;
	
	@ViewInject(R.id.tv_size_2)
	private TextView mTvSize2;
	@ViewInject(R.id.tv_size_3)
	private TextView mTvSize3;
	@ViewInject(R.id.tv_size_4)
	private TextView mTvSize4;
	
	@ViewInject(R.id.tv_size_5)
	private TextView mTvSize5;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mTvTitle.setText(R.string.set_main_textsize);
		
		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.btn_back_left, 0, 0, 0);
		
		// With no stored value this yields 1.0f. The chain below uses exact float equality, so a
		// stored value equal to none of the five constants leaves every row unmarked.
		float size = Utils.getFloatPreference("text_size", 1.0f);
		
		if(size == CjCongif.TEXT_SIZE_1)
		{
			// The icon goes in the third slot, the right side; the four arguments are left, top,
			// right, bottom.
			mTvSize1.setCompoundDrawablesWithIntrinsicBounds(
					0, 0, R.drawable.icon_v_n, 0);
		}
		else if(size == CjCongif.TEXT_SIZE_2)
		{
			mTvSize2.setCompoundDrawablesWithIntrinsicBounds(
					0, 0, R.drawable.icon_v_n, 0);
		}
		else if(size == CjCongif.TEXT_SIZE_3)
		{
			mTvSize3.setCompoundDrawablesWithIntrinsicBounds(
					0, 0, R.drawable.icon_v_n, 0);
		}
		else if(size == CjCongif.TEXT_SIZE_4)
		{
			mTvSize4.setCompoundDrawablesWithIntrinsicBounds(
					0, 0, R.drawable.icon_v_n, 0);
		}
		else if(size == CjCongif.TEXT_SIZE_5)
		{
			mTvSize5.setCompoundDrawablesWithIntrinsicBounds(
					0, 0, R.drawable.icon_v_n, 0);
		}
		
		mTvSize1.setOnClickListener(this);
		mTvSize2.setOnClickListener(this);
		mTvSize3.setOnClickListener(this);
		mTvSize4.setOnClickListener(this);
		mTvSize5.setOnClickListener(this);
	}
	
	@OnClick(R.id.left_btn)
	private void onBackClick(View v)
	{
		finish();
	}

	@Override
	public void onClick(View v)
	{
		// All five icons are cleared first so that only the tapped row ends up marked.
		mTvSize1.setCompoundDrawablesWithIntrinsicBounds(
				0, 0, 0, 0);
		
		mTvSize2.setCompoundDrawablesWithIntrinsicBounds(
				0, 0, 0, 0);
		
		mTvSize3.setCompoundDrawablesWithIntrinsicBounds(
				0, 0, 0, 0);
		
		mTvSize4.setCompoundDrawablesWithIntrinsicBounds(
				0, 0, 0, 0);
		
		mTvSize5.setCompoundDrawablesWithIntrinsicBounds(
				0, 0, 0, 0);
		
		// Fallback if the id matched no case; only the five size rows register this listener, so
		// one case does match in practice.
		float size = 1.0f;
		
		switch (v.getId()) 
		{
		// Example: tapping tv_size_3 clears all rows, shows the icon on mTvSize3 and sets size to
		// CjCongif.TEXT_SIZE_3, which is then saved.
		case R.id.tv_size_1:
		{
			mTvSize1.setCompoundDrawablesWithIntrinsicBounds(
					0, 0, R.drawable.icon_v_n, 0);
			size = CjCongif.TEXT_SIZE_1;
			break;
		}
		case R.id.tv_size_2:
		{
			mTvSize2.setCompoundDrawablesWithIntrinsicBounds(
					0, 0, R.drawable.icon_v_n, 0);
			
			size = CjCongif.TEXT_SIZE_2;
			break;
		}
		case R.id.tv_size_3:
		{
			mTvSize3.setCompoundDrawablesWithIntrinsicBounds(
					0, 0, R.drawable.icon_v_n, 0);
			
			size = CjCongif.TEXT_SIZE_3;
			break;
		}
		case R.id.tv_size_4:
		{
			mTvSize4.setCompoundDrawablesWithIntrinsicBounds(
					0, 0, R.drawable.icon_v_n, 0);
			
			size = CjCongif.TEXT_SIZE_4;
			break;
		}
		case R.id.tv_size_5:
		{
			mTvSize5.setCompoundDrawablesWithIntrinsicBounds(
					0, 0, R.drawable.icon_v_n, 0);
			
			size = CjCongif.TEXT_SIZE_5;
			break;
		}
		}
		
		// Written on each tap; there is no separate confirm step before the value is stored.
		Utils.setFloatPreferences("text_size", size);
	
	}
	
	
}
