// Stand-in for Weibo SDK 3.x's SsoHandler: authorization as the Weibo app grants it. authorize answers
// onComplete on the main thread with a uid and token made from the app key and an id that this
// stand-in creates once per install; nothing goes through onActivityResult.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SsoHandler {

    private static final long EXPIRES_IN_SECONDS = 30L * 24 * 3600;

    private final Activity mActivity;
    private final AuthInfo mAuthInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mActivity = activity;
        mAuthInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        UUID user = UUID.nameUUIDFromBytes(("wb:" + mAuthInfo.getAppKey() + ":" + installId())
                .getBytes(StandardCharsets.UTF_8));
        final Bundle values = new Bundle();
        values.putString("uid", Long.toString(user.getMostSignificantBits() & 0xffffffffL));
        values.putString("access_token", user.toString().replace("-", ""));
        values.putString("expires_in", Long.toString(EXPIRES_IN_SECONDS));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /** The authorization above answers directly, so no activity result is ever pending. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    private String installId() {
        SharedPreferences prefs = mActivity.getApplicationContext()
                .getSharedPreferences("weibo_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", id).apply();
        }
        return id;
    }
}
