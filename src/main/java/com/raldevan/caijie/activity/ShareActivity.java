/*
 * Shows a share panel for one news item, or for the app itself when no item is passed, and sends
 * it to WeChat, WeChat Moments, Weibo or QQ through AccountManageHelper. The panel slides in after
 * a short delay and slides out before the activity closes, because finish() is overridden to
 * animate first. Results come back along three paths: Weibo through the launching or new intent,
 * QQ through onActivityResult into the IUiListener callbacks, and WeChat through a listener that
 * is registered with WXEntryActivity in onCreate and removed in onDestroy. A successful share
 * calls super.finish() directly and skips the slide-out.
 */
package com.raldevan.caijie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.raldevan.caijie.R;
import com.raldevan.caijie.bean.NewsDetailInfo;
import com.raldevan.caijie.utils.AccountManageHelper;
import com.raldevan.caijie.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

@ContentView(R.layout.activity_share)
public class ShareActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response,IUiListener,WXEntryActivity.OnShareSuccessfulListener {
    /**
     * Extra key for the serialized NewsDetailInfo that BaseFragmentActivity.showShareView puts in
     * the launching intent.
     */
    public static String NEWS_DETAIL_INFO = "news_detail_info";
    
    @ViewInject(R.id.ll_share_view)
    private View mLlShareView;
    @ViewInject(R.id.view_share_root)
    private View mRootView;
    @ViewInject(R.id.tv_share_qq)
    private TextView mTvShareQQ;
    @ViewInject(R.id.tv_share_wx)
    private TextView mTvShareWX;
    @ViewInject(R.id.tv_share_wx1)
    private TextView mTvShareWX1;
    @ViewInject(R.id.tv_share_wb)
    private TextView mTvShareWB;
    
    /**
     * Null when the activity is started without the extra; onClick then shares the app's default
     * title, text and URL.
     */
    private NewsDetailInfo mNewsDetailInfo;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The @ViewInject fields are filled by the base class during super.onCreate, so they can
        // only be used after this call.
        super.onCreate(savedInstanceState);
        
        this.mRootView.setOnClickListener(this);
        this.mTvShareQQ.setOnClickListener(this);
        this.mTvShareWX.setOnClickListener(this);
        this.mTvShareWX1.setOnClickListener(this);
        this.mTvShareWB.setOnClickListener(this);
        mNewsDetailInfo = (NewsDetailInfo) getIntent().getSerializableExtra(NEWS_DETAIL_INFO);
        // 从微博分享回来
        if (savedInstanceState != null) {
            // A non-null saved state means the activity was recreated, possibly while the Weibo
            // client was in front, so the launching intent may carry a Weibo result.
            AccountManageHelper.getInstance().getWeiBoApi().handleWeiboResponse(getIntent(), this);
        }
        
        // The WeChat result reaches OnShareSuccessful through this registration, which must be
        // matched by the removal in onDestroy.
        WXEntryActivity.addShareSuccessfulListener(this);
        // When Weibo relaunches this activity with its SDK request action, it closes at once with
        // super.finish(), skipping both the panel and the slide-out.
        if(getIntent()!=null&&getIntent().getAction()!=null&&getIntent().getAction().toString().contains("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY")){
            //兼容从微博分享回来
            super.finish();
        }else{
            // Only on a normal launch does the panel slide in.
            showView();
        }
        
        
    }
    /**
     * If a running instance is brought back by Weibo, its result arrives here instead of in
     * onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 从微博分享回来
        AccountManageHelper.getInstance().getWeiBoApi().handleWeiboResponse(intent, this);   
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sends QQ results to this activity's onComplete, onError or onCancel.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void onClick(View v) {
        // The defaults are computed first and then replaced by the news title and URL when an item
        // is present; the title fills both the title and the text.
        String shareTitle = getString(R.string.app_name);
        String shareText = getString(R.string.share_app_text);
        String shareUrl = "http://www.17ok.com/app/share";
        if (mNewsDetailInfo != null) {
            shareText = mNewsDetailInfo.title;
            shareTitle = mNewsDetailInfo.title;
            shareUrl = mNewsDetailInfo.newsUrl;
        }
        // A tap on the dimmed root outside the panel closes it with the slide-out; the last
        // boolean on the WeChat calls picks Moments (tv_share_wx1) instead of a chat
        // (tv_share_wx).
        switch (v.getId()) {
        case R.id.view_share_root:
            finish();
            break;
        case R.id.tv_share_wx:
            // 分享到微信
            AccountManageHelper.getInstance().shareWebPageToWeiXin(shareUrl, shareTitle, shareText, false);
            break;
        case R.id.tv_share_wx1:
            AccountManageHelper.getInstance().shareWebPageToWeiXin(shareUrl, shareTitle, shareText, true);
            // 分享到朋友圈
            break;
        case R.id.tv_share_wb:
            // 分享到微博
            AccountManageHelper.getInstance().shareWebPageToWeiBo(this, shareUrl, shareTitle, shareText);
            break;
        case R.id.tv_share_qq:
            // 分享到QQ
            Bundle bundle = AccountManageHelper.creatQQShareBundle(shareTitle, shareText, shareUrl);
            // The activity itself is the QQ listener, so the result comes back through
            // onActivityResult.
            AccountManageHelper.getInstance().shareToQzone(this,bundle,this);
            
            break;
        default:
            break;
        }
    }

    /**
     * Every ordinary close, including back navigation that goes through finish(), first plays
     * hideView; the real close happens only in its animation end.
     */
    @Override
    public void finish() {
        hideView();
    }
    
    private void showView() {
        // The 50 ms delay gives the panel a chance to be laid out; before layout getHeight()
        // returns 0 and the panel would not slide.
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                mLlShareView.setVisibility(View.VISIBLE);
                // The panel starts one panel height below its place and slides up over 400 ms.
                Animation animation = new TranslateAnimation(0, 0, mLlShareView.getHeight(), 0);
                animation.setDuration(400);
                mLlShareView.startAnimation(animation);
                
            }
        }.sendEmptyMessageDelayed(0, 50);
    }
    
    private void hideView(){
        // This is the reverse move, from its place down by one panel height, over 300 ms.
        Animation animation = new TranslateAnimation(0, 0, 0f, mLlShareView.getHeight());
        animation.setDuration(300);
        mLlShareView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {}
            
            @Override
            public void onAnimationRepeat(Animation animation) {}
            
            @Override
            public void onAnimationEnd(Animation animation) {
                mLlShareView.setVisibility(View.INVISIBLE);
                // This calls super directly because calling finish() here would go back into the
                // override and start hideView again.
                ShareActivity.super.finish();
                overridePendingTransition(0, 0);
            }
        });
        
    }
    
    
    /**
     * @see {@link IWeiboHandler.Response#onResponse}
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        // An error code of 0 is success: the panel closes at once. Any other code only shows a
        // cancel toast and leaves the panel open.
        if (baseResp.errCode == 0) {
            Toast.makeText(this, R.string.errcode_success, Toast.LENGTH_LONG).show();
            super.finish();
        } else {
            Toast.makeText(this, R.string.errcode_cancel, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCancel() {
        
    }

    @Override
    public void onComplete(Object response) {
        // org.json's optInt returns 0 when "ret" is missing, so a reply without that key is also
        // treated as success.
        if(((JSONObject) response).optInt("ret")==0){
            Toast.makeText(this, R.string.errcode_success, Toast.LENGTH_LONG).show();
            super.finish();
        }else{
            // On a nonzero ret the raw JSON reply is shown as the toast text.
            Toast.makeText(this, response.toString(), Toast.LENGTH_LONG).show();
        }
        
    }

    @Override
    public void onError(UiError error) {
        Toast.makeText(this, error.errorMessage, Toast.LENGTH_LONG).show();
    }
    /**
     * Called by WXEntryActivity after a WeChat share succeeds; closes without the slide-out.
     */
    @Override
    public void OnShareSuccessful() {
        super.finish();
    }
    
    @Override
    protected void onDestroy() {
        // Removing the listener here stops WXEntryActivity from calling into this destroyed
        // activity.
        WXEntryActivity.removeShareSuccessfulListener(this);
        super.onDestroy();
    }
}
