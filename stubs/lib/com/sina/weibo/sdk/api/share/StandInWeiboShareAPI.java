// Stand-in for the Weibo app behind Weibo SDK 3.x's IWeiboShareAPI. It posts every request at once,
// the way Weibo answers on success: it starts the calling activity again (single top, clear top) with
// the SDK's action and the answer in the extras, and handleWeiboResponse reads the answer back. The
// auth listener is also told the token of the authorization (see SsoHandler).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

class StandInWeiboShareAPI implements IWeiboShareAPI {

    private static final String ACTION_SDK_REQ_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
    private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    private static final String EXTRA_TRANSACTION = "_weibo_transaction";

    @Override
    public boolean registerApp() {
        return true;
    }

    @Override
    public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
            WeiboAuthListener authListener) {
        Intent intent = new Intent(activity, activity.getClass());
        intent.setAction(ACTION_SDK_REQ_ACTIVITY);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_ERR_CODE, 0);
        intent.putExtra(EXTRA_TRANSACTION, request.transaction);
        activity.startActivity(intent);
        if (authListener != null) {
            new SsoHandler(activity, authInfo).authorize(authListener);
        }
        return true;
    }

    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        BaseResponse response = new BaseResponse();
        response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
        response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResponse(response);
        return true;
    }
}
