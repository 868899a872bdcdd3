/*
 * Serves as the settings hub. onCreate restores four on/off options from boolean preferences into
 * their check boxes and sends clicks on every row, including the back button, to one onClick. That
 * method opens a sub-screen (account binding, text size, about, legal notice), or it flips an
 * option. Flipping writes the negated stored value to both the box and its preference, then logs
 * the change through DataReportManager; the push options also call JPush. Other rows clear caches
 * and report a total, start a Umeng update check, or open the share view.
 */
package com.raldevan.caijie.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.database.DBUtils;
import com.raldevan.caijie.datareport.DataReportManager;
import com.raldevan.caijie.datareport.DataReportManager.Action;
import com.raldevan.caijie.datareport.DataReportManager.Page;
import com.raldevan.caijie.utils.CacheManager;
import com.raldevan.caijie.utils.Utils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity implements View.OnClickListener
{
	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;
	
	@ViewInject(R.id.header_title)
	private TextView mTvTitle;
	
	@ViewInject(R.id.tv_bind_id)
	private TextView mTvBindId;
	
	@ViewInject(R.id.cb_no_image)
	private CheckBox mCbNoImage;
	@ViewInject(R.id.cb_news_push)
	private CheckBox mCbNewsPush;
	@ViewInject(R.id.cb_night_push)
	private CheckBox mCbNightPush;
	@ViewInject(R.id.tv_clear_cache)
	private TextView mTvClearCache;
	@ViewInject(R.id.tv_main_textsize)
	private TextView mTvTextSize;
	@ViewInject(R.id.tv_text_color)
	private TextView mTvTextColor;
	@ViewInject(R.id.cb_auto_outline)
	private CheckBox mCbOutLine;
	@ViewInject(R.id.tv_check_version)
	private TextView mTvCheckVersion;
	
	@ViewInject(R.id.tv_about_us)
	private TextView mTvAboutUs;
	
	@ViewInject(R.id.tv_share_friend)
	private TextView mTvShareFriend;
	
	@ViewInject(R.id.tv_disclaimer)
	private TextView mTvDisclaimer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mTvTitle.setText(R.string.l_m_setting);
		
		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.btn_back_left, 0, 0, 0);
		
		// The keys and defaults here must match those used in onClick, which toggles from the
		// stored value; news push is the only option that starts on when nothing is stored.
		mCbNoImage.setChecked(Utils.getBooleanPreference("is_no_image_mode", false));
		mCbNewsPush.setChecked(Utils.getBooleanPreference("open_news_push", true));
		mCbNightPush.setChecked(Utils.getBooleanPreference("cloce_push_voice", false));
		mCbOutLine.setChecked(Utils.getBooleanPreference("is_auto_outline", false));
		
		
		// The back button goes through this shared listener instead of an xUtils OnClick method,
		// so the left_btn case below handles it.
		mTvLeft.setOnClickListener(this);
		mTvBindId.setOnClickListener(this);
		mCbNoImage.setOnClickListener(this);
		mCbNewsPush.setOnClickListener(this);
		mCbNightPush.setOnClickListener(this);
		mTvClearCache.setOnClickListener(this);
		mTvTextSize.setOnClickListener(this);
		mTvTextColor.setOnClickListener(this);
		mCbOutLine.setOnClickListener(this);
		mTvCheckVersion.setOnClickListener(this);
		mTvAboutUs.setOnClickListener(this);
		mTvShareFriend.setOnClickListener(this);
		mTvDisclaimer.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.left_btn:
		{
			finish();
			break;
		}
		case R.id.tv_bind_id:
		{
			Intent intent = new Intent(this,AccountBindActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.cb_no_image:
		{
			// The box has already flipped itself on click; it is then set to the opposite of the
			// stored value instead, so box and preference agree afterwards even if they had
			// drifted apart. Example: stored false gives checked true, and true is saved.
			mCbNoImage.setChecked(Utils.getBooleanPreference("is_no_image_mode", false)?false:true);
			Utils.setBooleanPreferences("is_no_image_mode", mCbNoImage.isChecked());
			
			//记录数据报表
			DataReportManager.saveDataReport(
					Page.PageAccount, 
					Action.ActionNoImageMode, 
					mCbNoImage.isChecked()?"ON":"OFF"
					);
			
			break;
		}
		case R.id.cb_news_push:
		{
			// Same toggle as above, but the default here is true, matching onCreate.
			mCbNewsPush.setChecked(Utils.getBooleanPreference("open_news_push", true)?false:true);
			Utils.setBooleanPreferences("open_news_push", mCbNewsPush.isChecked());
			
			// Push is resumed when the box ends checked and stopped otherwise; in the off branch
			// the report is saved before stopPush runs.
			if(mCbNewsPush.isChecked())
			{
				JPushInterface.resumePush(getApplicationContext());
				//记录数据报表
				DataReportManager.saveDataReport(
						Page.PageAccount, 
						Action.ActionNewsPush, 
						"ON"
						);
			}
			else
			{
				//记录数据报表
				DataReportManager.saveDataReport(
						Page.PageAccount, 
						Action.ActionNewsPush, 
						"OFF"
						);
				
				JPushInterface.stopPush(getApplicationContext());
			}
			
			break;
		}
		case R.id.cb_night_push:
		{
			
			mCbNightPush.setChecked(Utils.getBooleanPreference("cloce_push_voice", false)?false:true);
			Utils.setBooleanPreferences("cloce_push_voice", mCbNightPush.isChecked());
			
			if(mCbNightPush.isChecked())
			{
				//设置静默时间 22:30:00 ~ 8:30:00
				JPushInterface.setSilenceTime(getApplicationContext(), 
						22, 30, 8, 30);
				//记录数据报表
				DataReportManager.saveDataReport(
						Page.PageAccount, 
						Action.ActionNightSilentPush, 
						"ON"
						);
			}
			else
			{
				// Turning the option off replaces the 22:30 to 8:30 silence window with one whose
				// start and end are both 0:00.
				JPushInterface.setSilenceTime(getApplicationContext(), 
						0, 0, 0, 0);
				
				//记录数据报表
				DataReportManager.saveDataReport(
						Page.PageAccount, 
						Action.ActionNightSilentPush, 
						"OFF"
						);
			}
			
			break;
		}
		case R.id.tv_clear_cache:
		{
			// Summed from the three clear calls below. The toast divides by 1024 with integer
			// division, so a total of 5000 shows as 4 and anything under 1024 shows as 0.
			int cacheSize = 0;
			
			//记录数据报表
			DataReportManager.saveDataReport(
					Page.PageSetting, 
					Action.ActionClearCache, 
					""
					);
			
			//清空网页缓存
			cacheSize += Utils.clearWebCacheFolder(getCacheDir());
			//清空网络图片缓存
			cacheSize += CacheManager.instance().clearCache(true);
			//清空数据缓存
			DBUtils dbUtils = new DBUtils();
			// A new DBUtils is created on each tap, and its returned count is added to the total.
			cacheSize += dbUtils.clearCache();
			
			Toast.makeText(this, 
					String.format(getString(R.string.cache_is_clear), cacheSize / 1024), 
					Toast.LENGTH_SHORT).show();
			break;
		}
		case R.id.tv_main_textsize:
		{
			Intent intent = new Intent(this,SetTextSizeActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.cb_auto_outline:
		{
			mCbOutLine.setChecked(Utils.getBooleanPreference("is_auto_outline", false)?false:true);
			Utils.setBooleanPreferences("is_auto_outline", mCbOutLine.isChecked());
			
			DataReportManager.saveDataReport(
					Page.PageAccount, 
					Action.ActionWifiAutoOffline, 
					mCbOutLine.isChecked()?"ON":"OFF"
					);
			
			
			break;
		}
		case R.id.tv_check_version:
		{
			UmengUpdateAgent.forceUpdate(this);
			
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener()
			{
				
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo)
				{
					// Status 1 is the only case handled, so any other result produces no toast
					// here.
					switch (updateStatus)
					{
					// 1: no newer version available
					case 1:
						
						Toast.makeText(SettingActivity.this, R.string.is_news_version, Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});
			
			break;
		}
		case R.id.tv_about_us:
		{
			Intent intent = new Intent(this, AboutUsActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.tv_share_friend:
		{
			//记录数据报表
			DataReportManager.saveDataReport(
					Page.PageSetting, 
					Action.ActionShareNews, 
					""
					);

			showShareView(null);
			break;
		}
		case R.id.tv_disclaimer:
		{
			Intent intent = new Intent(this, LegalNoticeActivity.class);
			// As the last case it needs no break.
			startActivity(intent);
		}
		}
	}
	

}
