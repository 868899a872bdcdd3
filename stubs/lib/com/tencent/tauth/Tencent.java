// Stand-in for the QQ open SDK's Tencent, playing QQ granting every request. login answers with an
// openid and token made from the app id and an id that this stand-in creates once per install, and
// keeps them as this instance's session; shares answer {"ret":0}. Answers are posted on the main
// thread. Nothing goes through onActivityResult.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Tencent {

    private static final long EXPIRES_IN_SECONDS = 90L * 24 * 3600;

    private final String mAppId;
    private final Context mContext;
    private String mAccessToken;
    private long mExpiresTime;

    private Tencent(String appId, Context context) {
        mAppId = appId;
        mContext = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public boolean isSessionValid() {
        return mAccessToken != null && System.currentTimeMillis() < mExpiresTime;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        String installId = installId();
        String openId = hex("qq-openid:" + mAppId + ":" + installId).toUpperCase();
        mAccessToken = hex("qq-token:" + mAppId + ":" + installId).toUpperCase();
        mExpiresTime = System.currentTimeMillis() + EXPIRES_IN_SECONDS * 1000L;
        JSONObject values = new JSONObject();
        try {
            values.put("ret", 0);
            values.put("openid", openId);
            values.put("access_token", mAccessToken);
            values.put("expires_in", EXPIRES_IN_SECONDS);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, values);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, shared());
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, shared());
    }

    /** The answers above come straight through the listener, so there is never a pending result. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static JSONObject shared() {
        JSONObject values = new JSONObject();
        try {
            values.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static void answer(final IUiListener listener, final JSONObject values) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    private static String hex(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    private String installId() {
        SharedPreferences prefs = mContext.getSharedPreferences("tencent_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", id).apply();
        }
        return id;
    }
}
