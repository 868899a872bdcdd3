/*
 * Changes the logged-in user's nickname. Input is cut to 10 characters as it is typed, checked on
 * save against a sensitive-word set kept in preferences, and sent as a ChangeUserInfoRequest. On
 * success the new nickname goes into the login_nickname preference and the screen closes. Failures
 * go to the generic request error handler.
 */
package com.raldevan.caijie.activity.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.activity.BaseActivity;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.request.base.RequestErrorHelper;
import com.raldevan.caijie.request.users.ChangeUserInfoRequest;
import com.raldevan.caijie.utils.Utils;

import java.util.HashSet;
import java.util.Set;

@ContentView(R.layout.activity_modify_name)
public class ModifyNameActivity extends BaseActivity implements ChangeUserInfoRequest.OnChangeUserInfoListener{

	@ViewInject(R.id.header_title)
	private TextView mTvTitle;	
	@ViewInject(R.id.left_btn)
	private TextView mTvLeft;
	@ViewInject(R.id.right_btn)
	private TextView mTvRight;
	@ViewInject(R.id.et_input)
	private EditText mEtInput;
	
	/**
	 * Loaded on the first save and reused after that. The default is an empty set, in which case
	 * every non-empty nickname passes.
	 */
	private Set<String>	mSensitiveWords;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTvTitle.setText(R.string.modify_name);
		mTvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_back_left, 0, 0, 0); 
		mTvRight.setText(R.string.save);
		
		mEtInput.addTextChangedListener(textWatcher);
	}
	
	 TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Pasting 12 characters leaves the first 10, with the cursor at the end. setText runs
			// this watcher again, but that pass sees exactly 10 and changes nothing.
			if(s.toString().length() > 10){
				mEtInput.setText(s.toString().substring(0, 10));
				mEtInput.setSelection(10);
			}
		}
	};
	
	@OnClick(R.id.left_btn)
	private void onBackClick(View v){
		finish();
	}
	
	@OnClick(R.id.right_btn)
	private void onSaveClick(View v){
		
		String nick = mEtInput.getText().toString();
		
		if(!nick.isEmpty()){
			
			if(mSensitiveWords == null){
				mSensitiveWords = Utils.getStringSetPreference("sensitive_words", new HashSet<String>());
			}
			
			// Substring match: the nickname is rejected if any stored word appears anywhere in it,
			// and the first match stops the save.
			for(String words:mSensitiveWords){
				if(nick.contains(words)){
					Toast.makeText(ModifyNameActivity.this, R.string.nick_has_sensitive, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			sendChangeNickName(nick);
		}else{
			Toast.makeText(ModifyNameActivity.this, R.string.modify_name_empty, Toast.LENGTH_SHORT).show();
		}
		
		
	}
	
	private void sendChangeNickName(String nick){
		ChangeUserInfoRequest request = new ChangeUserInfoRequest(this);
		// The user id comes from CJApplication, not from anything on this screen.
		request.reqUserId = CJApplication.getLoginUserId();
		request.reqNickName = nick;
		sendRequest(request);
	}
	
	@Override
	public void onRequestError(RequestBase request) {
		RequestErrorHelper.requestErrorhandler(request, true);
	}

	@Override
	public void onChangeUserInfo(ChangeUserInfoRequest request) {
		Toast.makeText(ModifyNameActivity.this, R.string.modify_success, Toast.LENGTH_SHORT).show();
		// Stores the nickname that was sent, not a value read back from the server response.
		Utils.setStringPreferences("login_nickname", request.reqNickName);
		finish();
	}
}
