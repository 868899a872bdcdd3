// Stand-in for Weibo SDK 3.x's AuthInfo: the app key, redirect URL and scope used to authorize.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    private final String mAppKey;
    private final String mRedirectUrl;
    private final String mScope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        mAppKey = appKey;
        mRedirectUrl = redirectUrl;
        mScope = scope;
    }

    public String getAppKey() {
        return mAppKey;
    }
}
