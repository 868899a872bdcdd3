/*
 * Base for the app's FragmentActivity screens: onCreate binds annotated views, applies the saved
 * screen brightness and logs a page-enter event under the subclass's simple name. onResume and
 * onPause report page start and end to MobclickAgent under that same name. getLanguage,
 * sendRequest and showShareView are helpers that subclasses call.
 */
package com.raldevan.caijie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lidroid.xutils.ViewUtils;
import com.raldevan.caijie.bean.NewsDetailInfo;
import com.raldevan.caijie.datareport.DataReportManager;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestManager;
import com.raldevan.caijie.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

public class BaseFragmentActivity extends FragmentActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate; the xUtils annotations on subclass fields are resolved
        // against this instance.
        ViewUtils.inject(this);
        Utils.setScreenBrightness(this);
        DataReportManager.saveDataReport(DataReportManager.Page.Page, DataReportManager.Action.ActionEnterPage, getClass().getSimpleName());
    }
    
    public String getLanguage(){
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Only a language code ending in "zh" maps to "cn"; every other locale falls back to "en",
        // so "fr" also yields "en".
        return language.endsWith("zh") ? "cn" : "en";
    }
        
    public void sendRequest(RequestBase request){
        RequestManager.getInstance().sendRequest(request);
    }
    
    public void showShareView(NewsDetailInfo info){
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra(ShareActivity.NEWS_DETAIL_INFO, info);
        startActivity(intent);
        // Zero animation ids suppress the window transition so the share panel can run its own
        // slide-in.
        overridePendingTransition(0, 0);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause must use the same name, which is why both read
        // getClass().getSimpleName().
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }
    
}
