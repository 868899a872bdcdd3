/*
 * Holds process-wide handles to the WeChat, QQ and Weibo SDKs and wraps their login and share
 * calls. registAccounts must run once with a Context before the WeChat and QQ methods are used. It
 * creates the WeChat API and registers the app id, creates the Tencent instance and builds the
 * Weibo AuthInfo and share API, all kept in static fields. shareWebPageToWeiBo rebuilds the Weibo
 * objects itself before each send and saves any token the Weibo SDK returns through
 * AccessTokenKeeper.
 */
package com.raldevan.caijie.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class AccountManageHelper {

    /**
     * Weibo app key, given to both AuthInfo and the share API in authWeiBo.
     */
    public static final String WB_APP_KEY = "YOUR_WB_APP_KEY";
    /**
     * Passed with the app key and scope into AuthInfo for the Weibo OAuth flow.
     */
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /**
     * Comma-separated Weibo permissions requested at authorization.
     */
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog";
    /**
     * Used only by createQQ to build the Tencent instance.
     */
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String WX_APP_ID = "YOUR_WX_APP_ID"; // 填写第三方程序的AppId
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET"; // 填写第三方程序的AppSecret

    /**
     * Created on the first getInstance call; the SDK handles below are static, so any instance
     * would share them.
     */
    private static AccountManageHelper gManageHelper;
    private static Tencent mTencent;
    private static IWXAPI mWxApi;

    public static IWeiboShareAPI mWeiboShareAPI;
    public static SsoHandler mSsoHandler;
    public static Oauth2AccessToken mAccessToken;
    public static AuthInfo mAuthInfo;

    public static AccountManageHelper getInstance() {
        if (gManageHelper == null) {
            gManageHelper = new AccountManageHelper();
        }
        return gManageHelper;
    }

    /**
     * The WeChat and QQ handles stay null until this runs, so their share and login methods depend
     * on it.
     */
    public void registAccounts(Context context) {

        registToWx(context);
        createQQ(context);
        authWeiBo(context);
    }

    /* ---- 微信相关 ----- */
    private void registToWx(Context context) {
        // The third argument asks the WeChat SDK to check the app signature.
        mWxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
        // Makes the app id known to the WeChat client so later sendReq calls can be handled.
        mWxApi.registerApp(WX_APP_ID);
    }

    public IWXAPI getWxApi() {
        return mWxApi;
    }

    public void shareToWeiXin(String url, String title, String description, boolean isSendToTimeline) {

        // Only title is sent, as both the message text and its description.
        WXTextObject textObj = new WXTextObject();
        textObj.text = title;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // 发送文本类型的消息时，title字段不起作用
        msg.description = title;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        // Timeline posts to the user's Moments feed; Session sends to a chat the user picks in
        // WeChat.
        req.scene = isSendToTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        mWxApi.sendReq(req);
    }

    public void shareWebPageToWeiXin(String url, String title, String description, boolean isSendToTimeline) {

        // When WeChat is missing, a toast asks the user to install it; the request below is still
        // built and sent.
        if (!mWxApi.isWXAppInstalled()) {
            Toast.makeText(CJApplication.getInst(), CJApplication.getInst().getString(R.string.please_install_wx), Toast.LENGTH_SHORT).show();
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = isSendToTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        mWxApi.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // The id is the type followed by the current time in milliseconds; a null type gives the
        // digits alone, so two requests of one type in the same millisecond get equal ids.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public void SendWxAuthReqeust() {

        // send oauth request
        final SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for the user's profile; the state string comes back in the response
        // so the receiver can recognise this request.
        req.scope = "snsapi_userinfo";
        req.state = "caijie_login";
        mWxApi.sendReq(req);
    }

    /* ---- QQ相关 ----- */
    private void createQQ(Context context) {
        // qqLogin, getTencent and both share methods use this instance.
        mTencent = Tencent.createInstance(QQ_APP_ID, context);
    }

    public void qqLogin(Activity activity, String Scope, IUiListener listener) {
        mTencent.login(activity, Scope, listener);
    }

    public Tencent getTencent() {
        return mTencent;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        mTencent.shareToQQ(activity, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        mTencent.shareToQzone(activity, params, listener);
    }

    /**
     * title doubles as appName, and imageUrl is an empty list, so no picture URL is supplied.
     */
    public static Bundle creatQQShareBundle(String title, String summary, String targetUrl) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);

        params.putString("appName", title);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putStringArrayList("imageUrl", new ArrayList<String>());

        return params;
    }

    /* ---- 微博相关 ---- */
    private void authWeiBo(Context context) {
        // AuthInfo carries key, redirect URL and scope for SSO login and for share requests that
        // need authorization.
        mAuthInfo = new AuthInfo(context, WB_APP_KEY, REDIRECT_URL, SCOPE);

        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, WB_APP_KEY);
        mWeiboShareAPI.registerApp();
    }

    public SsoHandler getWBSsoHandler(Activity activity) {
        // Each call replaces the static handler with a new one bound to the given activity.
        mSsoHandler = new SsoHandler(activity, mAuthInfo);

        return mSsoHandler;
    }

    public IWeiboShareAPI getWeiBoApi() {
        return mWeiboShareAPI;
    }

    public void shareWebPageToWeiBo(Activity context, String url, String title, String description) {
        // Rebuilds AuthInfo and the share API from the application context before every share, so
        // this method does not rely on registAccounts for Weibo.
        authWeiBo(CJApplication.getInst().getApplicationContext());

        TextObject textObject = new TextObject();
        textObject.text = description;

        // 创建网页分享对象
        WebpageObject webObject = new WebpageObject();
        webObject.identify = Utility.generateGUID();
        webObject.title = title;
        webObject.description = description;

        // The launcher icon serves as the link thumbnail.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        webObject.setThumbImage(bmp);
        webObject.actionUrl = url;
        webObject.defaultText = "Webpage 默认文案";

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage(); // 初始化微博的分享消息
        weiboMessage.textObject = textObject;
        weiboMessage.mediaObject = webObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // Current milliseconds serve as the transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(CJApplication.getInst().getApplicationContext());
        // With no saved token an empty string is sent; a token the SDK returns later arrives in
        // onComplete below.
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }


        // 第三方程序发送（第三方应用需要授权的情况）
        // AuthInfo是授权认证信息
        mWeiboShareAPI.sendRequest(context, request, mAuthInfo, token, new WeiboAuthListener() {

            // Errors are ignored, and the stored token stays as it was.
            @Override
            public void onWeiboException(WeiboException e) {
            }

            @Override
            public void onComplete(Bundle bundle) {
                // The returned bundle is parsed into a token and written through
                // AccessTokenKeeper, so the next share reads it at the lookup above.
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(CJApplication.getInst().getApplicationContext(), newToken);
            }

            // A cancelled authorization is ignored, and the stored token stays as it was.
            @Override
            public void onCancel() {
            }
        });

    }

}
