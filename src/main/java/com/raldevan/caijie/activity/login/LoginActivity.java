/*
 * Runs the login screen, which has a phone and password form and three third-party sign-ins: QQ,
 * WeChat and Weibo. Each third-party path first gets an open id, stores it in mOpenId and then
 * calls doLogin, the same method the form uses. doLogin sends a LoginRequest whose kind comes from
 * mLoginType. mLoginType is set on the click, before authorization starts, because doLogin reads
 * it only after the asynchronous callback returns. On success the user either goes to
 * BindActivity, or the id and token are saved, the profile is fetched, and onGetInfo caches it and
 * closes the screen.
 */
package com.raldevan.caijie.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.users.GetUserInfoRequest;
import com.raldevan.caijie.request.users.GetWeiXinTokenRequest;
import com.raldevan.caijie.request.users.LoginRequest;
import com.raldevan.caijie.utils.AccountManageHelper;
import com.raldevan.caijie.utils.Utils;
import com.raldevan.caijie.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Receives the result of every request it sends through the listener interfaces it implements, and
 * receives their failures in the onRequestError override below.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements View.OnClickListener ,LoginRequest.OnLoginListener,WXEntryActivity.OnGetAccessTokenUrlListener,GetWeiXinTokenRequest.OnGetWeiXinTokenListener,GetUserInfoRequest.OnGetInfoListener{

	@ViewInject(R.id.header_title)
	private TextView mTvTitle;	
	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;
	@ViewInject(R.id.right_btn)
	private TextView mTvRight;
	@ViewInject(R.id.et_username)
	private EditText mEtUsername;
	@ViewInject(R.id.et_password)
	private EditText mEtPassword;
	@ViewInject(R.id.btn_login)
	private Button mBtnLogin;
	@ViewInject(R.id.tv_forget)
	private TextView mTvForget;
	@ViewInject(R.id.tv_qq_login)
	private TextView mTvQQLogin;
	@ViewInject(R.id.tv_weixin_login)
	private TextView mTvWXLogin;
	@ViewInject(R.id.tv_weibo_login)
	private TextView mTvWBLogin;
	
	/**
	 * Open id from the last completed QQ, WeChat or Weibo authorization. It starts empty and only
	 * doLogin reads it, for non-phone logins.
	 */
	private String mOpenId = "";
	/**
	 * Copied into the request by doLogin and echoed back as reqLoginType in onLogin, where it
	 * decides whether the bind screen is possible.
	 */
	private int mLoginType = LoginRequest.LOGIN_TYPE_NORMAL;//0手机，1微信，2，微博，3，QQ
	
	/**
	 * Static and reassigned on each Weibo click so onActivityResult can forward the SSO result.
	 * Once set it stays non-null, so every later activity result is also offered to it.
	 */
	public static SsoHandler mSsoHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTvTitle.setText(R.string.login);
		mTvRight.setTextColor(getResources().getColor(R.color.btn_gray_text));
		mTvLeft.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mTvRight.setOnClickListener(this);
		mTvForget.setOnClickListener(this);
		mTvQQLogin.setOnClickListener(this);
		mTvWXLogin.setOnClickListener(this);
		mTvWBLogin.setOnClickListener(this);
		// The WeChat reply arrives later through onGetAccessTokenUrl. The matching removal in
		// onDestroy must stay paired with this call.
		WXEntryActivity.addGetAccessTokenUrlListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// Registration replaces this screen rather than stacking on top of it.
			Intent it = new Intent(this,RegisterActivity.class);
			startActivity(it);
			finish();
			break;
		case R.id.btn_login:
			mLoginType = LoginRequest.LOGIN_TYPE_NORMAL;
			doLogin();
			break;
			
		case R.id.tv_forget:
			Intent itt = new Intent(this,ResetPasswordActivity.class);
			itt.putExtra("is_modify_psw", false);
			startActivity(itt);
			break;
		case R.id.tv_qq_login:
			mLoginType = LoginRequest.LOGIN_TYPE_QQ;
			// The QQ result reaches loginListener either directly or through onActivityResult,
			// which forwards it to the same listener.
			AccountManageHelper.getInstance().qqLogin(this,"all",loginListener);
			break;
		case R.id.tv_weixin_login:
			mLoginType = LoginRequest.LOGIN_TYPE_WX;
			// Nothing is returned here; WXEntryActivity later calls onGetAccessTokenUrl on the
			// listener registered in onCreate.
			AccountManageHelper.getInstance().SendWxAuthReqeust();
			break;
		case R.id.tv_weibo_login:
			mLoginType = LoginRequest.LOGIN_TYPE_WB;
			mSsoHandler = AccountManageHelper.getInstance().getWBSsoHandler(this);
			mSsoHandler.authorize(authListener);
			break;
		}
	}
	
	/**
	 * For phone login, an empty phone or password shows a toast and sends nothing. For third-party
	 * types, mOpenId is sent as it stands, even if it is still empty.
	 */
	public void doLogin(){
		LoginRequest req = new LoginRequest(this);
		req.reqLoginType = mLoginType;
		if(mLoginType == LoginRequest.LOGIN_TYPE_NORMAL){
			String phone = mEtUsername.getText().toString();
			String password = mEtPassword.getText().toString();
			
			if(phone.isEmpty()){
				Toast.makeText(this, R.string.hint_input_username, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(password.isEmpty()){
				Toast.makeText(this, R.string.hint_input_password, Toast.LENGTH_SHORT).show();
				return;
			}
			req.reqLoginName = phone;
			req.reqPassword = password;
		}else{
			req.reqOpenId = mOpenId;
		}
		
		sendRequest(req);
	}
	
	@Override
	public void onRequestError(RequestBase request) {
		// A failed profile fetch after login closes the screen, and the error still reaches the
		// generic handler at the end.
		if(request instanceof GetUserInfoRequest){
			finish();
		}
		if(request instanceof LoginRequest){
			
			// Known login codes show their own toast and return, skipping the generic handler; any
			// other code falls through to it.
			switch (request.errorCode) {
			case LoginRequest.ERROR_CODE_PASSWORD:
				//用户名或密码错误
				Toast.makeText(this, R.string.login_password_error, Toast.LENGTH_SHORT).show();
				return;
			case LoginRequest.ERROR_CODE_NO_USER:
				//该用户未注册
				Toast.makeText(this, R.string.login_no_user_error, Toast.LENGTH_SHORT).show();
				return;
			case LoginRequest.ERROR_CODE_OTHER:
				Toast.makeText(this, request.errorString, Toast.LENGTH_SHORT).show();
				return;
				
			default:
				break;
			}
			
		}
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void onLogin(LoginRequest request) {
		// Old login data and the push alias are cleared on every successful response, so neither
		// the bind branch nor the login branch keeps the previous account's values.
		Utils.clearLoginData();
		JPushInterface.setAlias(this, "", null);
		
		// The bind screen opens only when user id "0" comes back for a QQ, WeChat or Weibo login;
		// it gets the open id and type. A phone login takes the else branch even with "0".
		if(request.repUserID.equals("0") && request.reqLoginType != LoginRequest.LOGIN_TYPE_NORMAL){
			//关联账号
			Intent it = new Intent(this,BindActivity.class);
			it.putExtra(BindActivity.OPEN_ID, request.reqOpenId);
			it.putExtra(BindActivity.LOGIN_TYPE, request.reqLoginType);
			startActivity(it);
			finish();
		}else{
			//登录成功
			JPushInterface.setAlias(this, request.repUserID, null);
			// Saved before getUserInfo, which takes the user id from CJApplication.getLoginUserId
			// rather than from this response.
			Utils.setStringPreferences("login_userid", request.repUserID);
			Utils.setStringPreferences("login_token", request.repToken);
			
			getUserInfo();
			
		}
		
		
	}
	
	@Override
	public void onGetAccessTokenUrl(String url) {
		GetWeiXinTokenRequest req = new GetWeiXinTokenRequest(this);
		req.reqUrl = url;
		sendRequest(req);
	}

	@Override
	public void onGetWeiXinToken(GetWeiXinTokenRequest request) {
		// mLoginType is still LOGIN_TYPE_WX from the click, so doLogin sends this openid as a
		// WeChat login.
		mOpenId = request.repOpenid;
		doLogin();
	}
	
	IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
        	// BaseUiListener has already rejected null and empty responses. optString gives an
        	// empty string when openid is absent, and doLogin still sends it.
        	mOpenId = values.optString("openid");
        	doLogin();
        }
    };
    
	WeiboAuthListener authListener = new WeiboAuthListener() {
		@Override
		public void onComplete(Bundle values) {

			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
			
			mOpenId = accessToken.getUid();// openId
			
			doLogin();
			
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}

		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this,
					R.string.errcode_cancel, Toast.LENGTH_LONG).show();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// QQ login / API result codes
		if (requestCode == 11101
				|| requestCode == 10102) {
			// Routes the QQ result into loginListener so it completes through the same
			// BaseUiListener checks as a direct callback.
			Tencent.onActivityResultData(requestCode, resultCode, data,loginListener);
		}
		
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		
		WXEntryActivity.removeGetAccessTokenUrlListener(this);
		
		super.onDestroy();
	}

	/**
	 * Filters QQ responses: a null response or a JSON object with no keys shows login_fail, and
	 * anything else goes to doComplete, which the field above overrides. Errors and cancellations
	 * do nothing.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				Toast.makeText(LoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				
				Toast.makeText(LoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
				return;
			}
			
			doComplete(jsonResponse);
		}

		protected void doComplete(JSONObject values) {
			
		}

		@Override
		public void onError(UiError e) {
			
		}

		@Override
		public void onCancel() {
			
		}
	}
	
	/**
	 * Sends nothing when no user id is available; in that case onGetInfo never runs and the screen
	 * stays open.
	 */
	public void getUserInfo(){
		String userId = CJApplication.getLoginUserId();
		
		if(!userId.isEmpty()){
			GetUserInfoRequest req = new GetUserInfoRequest(this);
			req.reqUserId = userId;
			sendRequest(req);
		}
	}

	@Override
	public void onGetInfo(GetUserInfoRequest request) {
		// The same login_nickname key is updated later by ModifyNameActivity when the user
		// renames.
		Utils.setStringPreferences("login_user_cover", request.repUserCover);
		Utils.setStringPreferences("login_username", request.repUserName);
		Utils.setStringPreferences("login_nickname", request.repNickName);
		finish();
	}
	
}
