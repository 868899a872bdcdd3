/*
 * Registers a new account by phone. getSmsCode asks for a verification code and starts a 60-second
 * countdown on the get-code button. doRegister checks the form locally and sends a
 * RegisterRequest. On success the returned user id and token are saved and the push alias is set,
 * then a profile fetch runs whose result is cached before the screen closes. The countdown state
 * is shared between time and mhandler, which reschedules itself once a second until time reaches
 * zero.
 */
package com.raldevan.caijie.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.raldevan.caijie.request.users.GetSmscodeRequest;
import com.raldevan.caijie.request.users.GetUserInfoRequest;
import com.raldevan.caijie.request.users.RegisterRequest;
import com.raldevan.caijie.utils.Utils;

import java.util.HashSet;
import java.util.Set;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity implements View.OnClickListener,RegisterRequest.OnRegisterListener,GetSmscodeRequest.OnGetSmscodeListener,GetUserInfoRequest.OnGetInfoListener{

	@ViewInject(R.id.header_title)
	private TextView mTvTitle;	
	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;
	
	@ViewInject(R.id.et_nickname)
	private EditText mEtNickName;
	@ViewInject(R.id.et_phone)
	private EditText mEtPhone;
	@ViewInject(R.id.et_code)
	private EditText mEtCode;
	@ViewInject(R.id.tv_get_code)
	private TextView mTvGetCode;
	@ViewInject(R.id.et_password)
    private EditText mEtPassword;
	@ViewInject(R.id.et_password_again)
	private EditText mEtPswAgain;
	@ViewInject(R.id.btn_register)
	private Button mBtnRegister;	
	
	/**
	 * Seconds left on the countdown. It is reset to 60 when it reaches zero, so it reads 60
	 * whenever the button is enabled.
	 */
	private int time = 60;
	
	private Set<String> mSensitiveWords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0); 
		mTvTitle.setText(R.string.register);
		mTvLeft.setOnClickListener(this);
		mTvGetCode.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_get_code:
			getSmsCode();			
			break;
			
		case R.id.left_btn:
			finish();
			break;
			
		case R.id.btn_register:
			doRegister();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Each message is one tick: the text shows 59, 58 and so on down to 0. At 0 the tick restores
	 * the button text and enables the button instead of posting again. Only message 0 is used, so
	 * removeMessages(0) cancels the whole chain.
	 */
	Handler mhandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			time --;
			
			mTvGetCode.setText(String.format(
					getString(R.string.send_sms_code_later),time));
			if(time == 0){
				
				mTvGetCode.setText(R.string.send_sms_code);
				mTvGetCode.setEnabled(true);
				time = 60;
				
			}else{
				mhandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
		
	};
	
	
	@Override
	protected void onDestroy() {
		// Stops pending ticks so the handler does not update views after the activity is gone.
		mhandler.removeMessages(0);
		super.onDestroy();
	}
	
	/**
	 * The countdown starts when the request is sent, not when it succeeds. The button is disabled
	 * so another tap cannot start a second tick chain.
	 */
	public void getSmsCode(){
		
		String phone = mEtPhone.getText().toString();
		if(phone.isEmpty()){
			Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT).show();
		}else{
			GetSmscodeRequest req = new GetSmscodeRequest(this);
			req.reqPhone = phone;
			req.reqReason = GetSmscodeRequest.REGISTER;
			sendRequest(req);
			
			// Shows 60 at first; the first tick, one second later, shows 59.
			mTvGetCode.setText(String.format(
					getString(R.string.send_sms_code_later),time));
			mhandler.sendEmptyMessageDelayed(0, 1000);
			mTvGetCode.setEnabled(false);
		}
	}
	
	
	/**
	 * Checks run in order and stop at the first failure with a toast: nickname present and free of
	 * sensitive words, then phone, code and password present, then password length and the
	 * confirmation. For example, "12345" fails the length check before the confirmation is
	 * compared.
	 */
	public void doRegister(){
		
		String nickname = mEtNickName.getText().toString();
		String phone = mEtPhone.getText().toString();
		String code = mEtCode.getText().toString();
		String password = mEtPassword.getText().toString();
		String pswAgain = mEtPswAgain.getText().toString();
		
		if(!nickname.isEmpty()){
			
			if(mSensitiveWords == null){
				// Loaded once and kept for later attempts. An empty default set lets any nickname
				// pass.
				mSensitiveWords = Utils.getStringSetPreference("sensitive_words", new HashSet<String>());
			}
			
			for(String words:mSensitiveWords){
				if(nickname.contains(words)){
					Toast.makeText(this, R.string.nick_has_sensitive, Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}else{
			Toast.makeText(this, R.string.input_nickname, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(phone.isEmpty()){
			Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(code.isEmpty()){
			Toast.makeText(this, R.string.input_sms_code, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(password.isEmpty()){
			Toast.makeText(this, R.string.hint_input_password, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(password.length() < 6){
			Toast.makeText(this, R.string.password_is_ok_leight, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(!password.equals(pswAgain)){
			Toast.makeText(this, R.string.hint_dif_password, Toast.LENGTH_SHORT).show();
			return;
		}
		
		RegisterRequest req = new RegisterRequest(this);
		req.reqNickName = nickname;
		req.reqPhone = phone;
		req.reqVerify = code;
		req.reqPassword = password;
		sendRequest(req);
		
		
	}
	
	@Override
	public void onRequestError(RequestBase request) {
		
		// A failed profile fetch after registering closes the screen, and the error still reaches
		// the generic handler below.
		if(request instanceof GetUserInfoRequest){
			finish();
		}
		
		if(request instanceof GetSmscodeRequest){
			
			// Both known SMS codes show their own toast and return before the generic handler.
			if(request.errorCode ==  GetSmscodeRequest.NOTIME_ERROR_CODE){
				//请勿60秒内重复提交请求
				Toast.makeText(this, R.string.try_after_60_second, Toast.LENGTH_SHORT).show();
				return;
				}else if(request.errorCode ==  2){
					//该手机号已注册
				Toast.makeText(this, R.string.phone_is_registed, Toast.LENGTH_SHORT).show();
					return;
				}
		}
		
		if(request instanceof RegisterRequest){
			
			// The first two codes return early. ERROR_CODE_PHONE only breaks out of the switch, so
			// its toast is followed by the generic handler too.
			switch (request.errorCode) {
			case RegisterRequest.ERROR_CODE_HAS_USER:
				//该手机号已注册!
				Toast.makeText(this, R.string.phone_is_registed, Toast.LENGTH_SHORT).show();
				return;
			case RegisterRequest.ERROR_CODE_VERIFY:
				//验证码错误!
				Toast.makeText(this, R.string.sms_error, Toast.LENGTH_SHORT).show();
				return;
			case RegisterRequest.ERROR_CODE_PHONE:
				//手机号错误!
				Toast.makeText(this, R.string.phone_error, Toast.LENGTH_SHORT).show();
				break;
				
			default:
				break;
			}
		}
		
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void onGetSmscode(GetSmscodeRequest request) {
		
		// The same two conditions are also checked on the success path, through repResult. Any
		// other value shows sms_is_send.
		if(request.repResult == GetSmscodeRequest.NOTIME_ERROR_CODE){
			//请勿60秒内重复提交请求
			Toast.makeText(this, R.string.try_after_60_second, Toast.LENGTH_SHORT).show();
		
			}else if(request.repResult == 2){
				//该手机号已注册
			Toast.makeText(this, R.string.phone_is_registed, Toast.LENGTH_SHORT).show();
			
			}else{
				Toast.makeText(this, R.string.sms_is_send, Toast.LENGTH_SHORT).show();
			}
	}

	/**
	 * Saves the returned user id and token before getUserInfo, which reads the id from
	 * CJApplication.
	 */
	@Override
	public void onRegister(RegisterRequest request) {
		//注册成功
		JPushInterface.setAlias(this, request.repUserID, null);
		Utils.setStringPreferences("login_userid", request.repUserID);
		Utils.setStringPreferences("login_token", request.repToken);
		
		getUserInfo();
	}
	
	/**
	 * Sends nothing if no user id is available; then onGetInfo never runs and the screen stays
	 * open.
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
		// Caches the profile under the same preference keys LoginActivity uses, then closes the
		// screen.
		Utils.setStringPreferences("login_user_cover", request.repUserCover);
		Utils.setStringPreferences("login_username", request.repUserName);
		Utils.setStringPreferences("login_nickname", request.repNickName);
		finish();
	}

}
