/*
 * Stores a Weibo OAuth token in its own private preferences file and rebuilds it on read. Writing
 * saves the uid, the token and the expiry time together. Reading treats a missing or empty token
 * string as no token at all, whatever the other two keys hold.
 */
package com.raldevan.caijie.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存和读取微博授权得到的 access token
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "weibo_access_token";

	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// A null context or token makes the write a no-op, so any token saved earlier stays in
		// place.
		if (context == null || token == null) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// commit writes all three values in one edit and blocks until they are stored.
		pref.edit()
				.putString(KEY_UID, token.getUid())
				.putString(KEY_ACCESS_TOKEN, token.getToken())
				.putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
				.commit();
	}

	/**
	 * @return 保存的 token；没有保存过时返回 null
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		if (context == null) {
			return null;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		String accessToken = pref.getString(KEY_ACCESS_TOKEN, "");
		if (accessToken == null || accessToken.isEmpty()) {
			return null;
		}
		Oauth2AccessToken token = new Oauth2AccessToken();
		// The uid defaults to "" and the expiry to 0 when absent. Only the token string decides
		// whether a token is returned at all.
		token.setUid(pref.getString(KEY_UID, ""));
		token.setToken(accessToken);
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}
}
