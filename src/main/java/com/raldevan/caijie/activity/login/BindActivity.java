/*
 * Binds a third-party login to a phone number. The user requests an SMS code and enters it, and a
 * BindUserRequest then sends the phone, the code, the login type and the openId passed in the
 * Intent. A successful bind stores the returned user id and token, sets the push alias and fetches
 * the user profile; onGetInfo saves the cover, username and nickname to preferences and closes the
 * screen. During a 60-second countdown the resend control stays disabled; mhandler drives the
 * countdown by rescheduling itself each second, and onDestroy clears it.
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
import com.raldevan.caijie.request.users.BindUserRequest;
import com.raldevan.caijie.request.users.GetSmscodeRequest;
import com.raldevan.caijie.request.users.GetUserInfoRequest;
import com.raldevan.caijie.utils.Utils;

/**
 * @category第三方登录绑定界面
 */
@ContentView(R.layout.activity_bind)
public class BindActivity extends BaseActivity implements View.OnClickListener,
		BindUserRequest.OnBindUserListener,GetSmscodeRequest.OnGetSmscodeListener,GetUserInfoRequest.OnGetInfoListener {
	@ViewInject(R.id.left_btn) private TextView mTvLeft;
	@ViewInject(R.id.header_title) private TextView mTvTitle;
	
	@ViewInject(R.id.et_phone) private EditText mEtPhone;
	@ViewInject(R.id.tv_get_code) private TextView mTvGetCode;
	@ViewInject(R.id.et_code) private EditText mEtCode;
	
	@ViewInject(R.id.btn_bind) private Button mBtnBind;
	
	//APP的openId信息
	private String mOpenid = "";
	//展示是哪种登录方式
	private int mLoginType = 0;
	//短信验证码重发倒计时（秒）
	private int time = 60;
	/**
	 * Intent extra keys read in onCreate; a caller must put the openId and login type under these
	 * keys.
	 */
	public static String OPEN_ID = "open_id"; 		//intent中传递openId的键
	public static String LOGIN_TYPE = "login_type";	//登录类型
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0);
		mTvTitle.setText(R.string.bind_phone);
		//读取三方登录返回的openId
		mOpenid = getIntent().getStringExtra(OPEN_ID);
		// A missing login type defaults to 0, and a missing openId leaves mOpenid null, because
		// getStringExtra returns null for an absent key.
		mLoginType = getIntent().getIntExtra(LOGIN_TYPE, 0);
		mTvLeft.setOnClickListener(this);
		mTvGetCode.setOnClickListener(this);
		mBtnBind.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_get_code://获取验证码
			getSmsCode();
			// Focus moves to the code field even when the phone is empty and no request is sent.
			mEtCode.requestFocus();
			break;
		case R.id.btn_bind://绑定登录
			doBind();
			break;
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	//获取短信验证码
	public void getSmsCode(){
		String phone = mEtPhone.getText().toString();
		
		if (phone.isEmpty()) {//手机号不能为空
			Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT)
					.show();
		} else {
			GetSmscodeRequest getSmscodeRequest = new GetSmscodeRequest(this);
			getSmscodeRequest.reqPhone = phone;
			getSmscodeRequest.reqReason = GetSmscodeRequest.BIND_PHONE; //用户第三方登录绑定手机号
			sendRequest(getSmscodeRequest);
			//TextView变灰，开始计时
			mTvGetCode.setText(String.format(getString(R.string.send_sms_code_later), time));
			// First tick after one second; each tick posts the next one.
			mhandler.sendEmptyMessageDelayed(0, 1000);
			mTvGetCode.setEnabled(false);
		}
	}
	
	//每秒更新获取验证码按钮上的倒计时
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			// Example: the first tick takes time from 60 to 59; on the 60th tick it reaches 0, the
			// plain label returns, the control is re-enabled and time is reset to 60 for the next
			// request.
			time--;
			mTvGetCode.setText(String.format(getString(R.string.send_sms_code_later), time));

			if (time == 0) {
				mTvGetCode.setText(R.string.send_sms_code);
				mTvGetCode.setEnabled(true);
				time = 60;

			} else {
				mhandler.sendEmptyMessageDelayed(0, 1000);
			}
		};
	};
	
	@Override
	protected void onDestroy() {
		// Removes pending ticks so the handler stops updating views once the activity is
		// destroyed.
		mhandler.removeMessages(0);
		super.onDestroy();
	}
	
	//绑定登录
	public void doBind() {
		String phone = mEtPhone.getText().toString();
		String code = mEtCode.getText().toString();

		// Only empty fields are rejected here; whether the code is correct is reported by the
		// server in bindUser.
		if (phone.isEmpty()) {
			Toast.makeText(this, R.string.input_phone, Toast.LENGTH_SHORT)
					.show();
		} else if (code.isEmpty()) {
			Toast.makeText(this, R.string.input_sms_code, Toast.LENGTH_SHORT)
					.show();
		} else {
			BindUserRequest bindUserRequest = new BindUserRequest(this);
			bindUserRequest.reqMobile = phone;
			bindUserRequest.reqSmsCode = code;
			bindUserRequest.reqLoginType = mLoginType;
			bindUserRequest.reqOpenId = mOpenid;
			sendRequest(bindUserRequest);
		}
	}
	
	@Override
	public void onRequestError(RequestBase request) {
		//获取用户信息失败，等同于登录失败
		if (request instanceof GetUserInfoRequest) {
			finish();
		}
		
		//短信请求有错做特殊处理
		if (request instanceof GetSmscodeRequest) {
			// These two SMS error codes show a specific toast and return early; any other error
			// falls through to the general handler.
			if (request.errorCode == GetSmscodeRequest.NOTIME_ERROR_CODE) {
				Toast.makeText(this, R.string.try_after_60_second,Toast.LENGTH_SHORT).show();
				return;
			}else if(request.errorCode==GetSmscodeRequest.PHONE_ERROR){
				Toast.makeText(this, R.string.phone_error, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void onGetSmscode(GetSmscodeRequest request) {
		// The same two codes are also checked in a normal reply's repResult; any other value is
		// reported as sent.
		if(request.repResult==GetSmscodeRequest.NOTIME_ERROR_CODE){
			Toast.makeText(this, R.string.try_after_60_second, Toast.LENGTH_SHORT).show();
		}else if(request.repResult==GetSmscodeRequest.PHONE_ERROR){
			Toast.makeText(this, R.string.phone_error, Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this, R.string.sms_is_send, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void bindUser(BindUserRequest request) {
		// repResult 0 means success; a value not matched below shows no message and the screen
		// stays open.
		if (request.repResult == 0) {
			// getUserInfo reads the id through CJApplication.getLoginUserId rather than from this
			// reply, and sends nothing if that id is empty.
			JPushInterface.setAlias(this, request.repUserID, null);
			Utils.setStringPreferences("login_userid", request.repUserID);
			Utils.setStringPreferences("login_token", request.repToken);
			// 获取用户信息
			getUserInfo();
		} else if (request.repResult == BindUserRequest.ERROR_SMS_CODE) {
			Toast.makeText(this, R.string.sms_error, Toast.LENGTH_SHORT).show();
		} else if (request.repResult == BindUserRequest.ERROR_PHONE_USED_CODE) {
			Toast.makeText(this, R.string.phone_used_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	//获取用户信息
	public void getUserInfo() {
		String userid = CJApplication.getLoginUserId();
		//如果userId不为空就去请求用户信息
		if (!userid.isEmpty()) {
			GetUserInfoRequest getUserInfoRequest = new GetUserInfoRequest(
					this);
			getUserInfoRequest.reqUserId = userid;
			sendRequest(getUserInfoRequest);
		}
	}
	
	@Override
	public void onGetInfo(GetUserInfoRequest request) {
		// 所有信息设置到SharePreference保存
		Utils.setStringPreferences("login_user_cover",	request.repUserCover);
		Utils.setStringPreferences("login_username", request.repUserName);
		Utils.setStringPreferences("login_nickname",request.repNickName);
		
		// Closing here ends the bind flow, with the profile fields now stored in preferences.
		finish();
	}
}
