/*
 * Receives results coming back from the WeChat SDK and dispatches them to static listener lists.
 * Both onCreate and onNewIntent hand the intent to the shared IWXAPI, which calls back onResp. A
 * login authorisation yields an access token URL for the URL listeners, any other success notifies
 * the share listeners, and the activity then finishes without an animation. Listeners register
 * through the static add and remove methods before the result arrives.
 */
package com.raldevan.caijie.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.raldevan.caijie.R;
import com.raldevan.caijie.request.base.BaseUrl;
import com.raldevan.caijie.utils.AccountManageHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;
import java.util.List;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Static and created lazily by the add methods, so they stay null until the first registration
	 * and outlive any single activity instance.
	 */
	private static List<OnShareSuccessfulListener> mShareListener;
	private static List<OnGetAccessTokenUrlListener> mUrlListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		AccountManageHelper.getInstance().getWxApi()
				.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent current for the new delivery before it is handled.
		setIntent(intent);
		AccountManageHelper.getInstance().getWxApi().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// A value of -1 means no toast, and it stays so only on the login path.
		int result = -1;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// 判断是登录还是分享
			if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp sResp = (SendAuth.Resp) resp;
				// The state string separates the login request from other authorisations; only the
				// login case skips the toast and builds the token URL instead.
				if (sResp.state.equals("caijie_login")) {
					getAccessToken(sResp);
				} else {
					result = R.string.errcode_success;
					if (mShareListener != null) {
						for (int i = 0; i < mShareListener.size(); i++) {
							OnShareSuccessfulListener listener = mShareListener
									.get(i);
							listener.OnShareSuccessful();
						}
					}
				}
			} else {
				result = R.string.errcode_success;
				if (mShareListener != null) {
					for (int i = 0; i < mShareListener.size(); i++) {
						OnShareSuccessfulListener listener = mShareListener
								.get(i);
						listener.OnShareSuccessful();
					}
				}
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

		if (result != -1) {
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		}

		finish();

		overridePendingTransition(0, 0);

	}

	/**
	 * Builds an access-token request from the returned authorisation code, passing the base
	 * through BaseUrl.server, and hands the same string to every registered URL listener; nothing
	 * is sent from here.
	 */
	public void getAccessToken(SendAuth.Resp resp) {
		StringBuffer url = new StringBuffer();
		url.append(BaseUrl.server("https://api.weixin.qq.com/sns/oauth2/access_token?"));
		url.append("appid=");
		url.append("YOUR_WX_APP_ID");
		url.append("&secret=");
		url.append("YOUR_WX_APP_SECRET");
		url.append("&code=");
		url.append(resp.code);
		url.append("&grant_type=authorization_code");

		if (mUrlListener != null) {
			for (int i = 0; i < mUrlListener.size(); i++) {
				OnGetAccessTokenUrlListener listener = mUrlListener.get(i);
				listener.onGetAccessTokenUrl(url.toString());
			}
		}
	}

	public interface OnShareSuccessfulListener {
		public void OnShareSuccessful();
	}

	public static void addGetAccessTokenUrlListener(
			OnGetAccessTokenUrlListener listener) {
		if (mUrlListener == null) {
			mUrlListener = new ArrayList<OnGetAccessTokenUrlListener>();
		}

		// Duplicates are not checked, so a listener added twice is called twice per result.
		mUrlListener.add(listener);
	}

	public static void removeGetAccessTokenUrlListener(
			OnGetAccessTokenUrlListener listener) {
		if (mUrlListener != null) {
			mUrlListener.remove(listener);
		}
	}

	public static void addShareSuccessfulListener(
			OnShareSuccessfulListener listener) {
		if (mShareListener == null) {
			mShareListener = new ArrayList<OnShareSuccessfulListener>();
		}

		mShareListener.add(listener);
	}

	public static void removeShareSuccessfulListener(
			OnShareSuccessfulListener listener) {
		if (mShareListener != null) {
			mShareListener.remove(listener);
		}
	}

	public interface OnGetAccessTokenUrlListener {
		public void onGetAccessTokenUrl(String url);
	}
}
