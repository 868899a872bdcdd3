// Stand-in for the WeChat app behind the old WeChat SDK's IWXAPI. It agrees to every request at
// once, the way WeChat answers on success: it starts the app's <package>.wxapi.WXEntryActivity with
// the answer in the extras, and handleIntent reads the answer back. A sign-in answer carries a code
// made from the app id and an id that this stand-in creates once per install.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

class StandInWXAPI implements IWXAPI {

    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
    private static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_code";
    private static final String EXTRA_AUTH_STATE = "_wxapi_sendauth_resp_state";
    private static final int TYPE_SEND_AUTH = 1;
    private static final int TYPE_SEND_MESSAGE = 2;

    private final Context mContext;
    private final String mAppId;

    StandInWXAPI(Context context, String appId) {
        mContext = context.getApplicationContext();
        mAppId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        String pkg = mContext.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        intent.putExtra(EXTRA_TRANSACTION, req.transaction);
        if (req instanceof SendAuth.Req) {
            intent.putExtra(EXTRA_TYPE, TYPE_SEND_AUTH);
            intent.putExtra(EXTRA_AUTH_CODE, authCode());
            intent.putExtra(EXTRA_AUTH_STATE, ((SendAuth.Req) req).state);
        } else {
            intent.putExtra(EXTRA_TYPE, TYPE_SEND_MESSAGE);
        }
        mContext.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
            return false;
        }
        BaseResp resp;
        if (intent.getIntExtra(EXTRA_TYPE, 0) == TYPE_SEND_AUTH) {
            SendAuth.Resp authResp = new SendAuth.Resp();
            authResp.code = intent.getStringExtra(EXTRA_AUTH_CODE);
            authResp.state = intent.getStringExtra(EXTRA_AUTH_STATE);
            resp = authResp;
        } else {
            resp = new BaseResp();
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }

    /** 32 hex digits made from the app id and this install's id: the same on every sign-in. */
    private String authCode() {
        SharedPreferences prefs = mContext.getSharedPreferences("wechat_standin", Context.MODE_PRIVATE);
        String installId = prefs.getString("install_id", null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", installId).apply();
        }
        String seed = "wx:" + mAppId + ":" + installId;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
