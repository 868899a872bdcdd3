/*
 * Binds a mobile number and SMS code to a third-party login. The body carries the login type, open
 * id, mobile and code, while the header carries an empty user id and token. After parsing, the
 * result code, user id and token are passed to an OnBindUserListener through handleResponse.
 */
package com.raldevan.caijie.request.users;

import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

//用户绑定
public class BindUserRequest extends JsonRequest{

	public int reqLoginType;
	public String reqOpenId;
	public String reqMobile;
	public String reqSmsCode;
	
	public String repToken;
	public String repUserID;
	public int repResult;
	
	public BindUserRequest(OnBindUserListener lisener){
		super(lisener);
	}
	@Override
	protected String getRequestUrl() {
		return "/api/v2/auth/binduser";
	}

	@Override
	protected JSONObject generateREquestheaderObject() {
		
		JSONObject jsonObject = new JSONObject();
		try{
			//绑定前还没有userid和token，发送空值
			jsonObject.put("userid", "");
			jsonObject.put("token", "");
		}catch (JSONException e) {
			e.printStackTrace();
			// On a JSONException this returns null rather than a partly filled header; the body
			// builder below does the same.
			jsonObject = null;
		}
		return jsonObject;
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		try{
			jsonObject.put("mobile", reqMobile);
			jsonObject.put("smscode", reqSmsCode);
			jsonObject.put("utype", reqLoginType);												//第三方来源
			jsonObject.put("openstr", reqOpenId);
		}catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/*
	 *  <interface_node type="node">
    		<result></result> type=integer, default=0</br>
    		<userid></userid> type=string optional="true"</br>
    		<token></token> type=string optional="true"</br>
  		</interface_node>
	 */
	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		repResult = rootNode.optInt("result");
		// The user id and token are read only when the result is 0. For any other code they keep
		// what they held before, which is null on a fresh request. Parsing returns true for every
		// code, so a failed bind shows up in repResult (for example 2, ERROR_PHONE_USED_CODE)
		// rather than as a parse failure.
		if(repResult == 0){
			repUserID = rootNode.optString("userid");
			repToken = rootNode.optString("token");
		}
		return true;
	}

	@Override
	protected void handleResponse() {
		// Whatever getRequestListener returns must be null or an OnBindUserListener, otherwise
		// this cast throws ClassCastException.
		OnBindUserListener listener = (OnBindUserListener) getRequestListener();
		if(listener != null){
			listener.bindUser(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return null;
	}

	/**
	 * Codes to compare with repResult: 2 when the phone number is already used, and 1 (below) for
	 * a wrong SMS code.
	 */
	public static final int ERROR_PHONE_USED_CODE = 2;
	public static final int ERROR_SMS_CODE = 1;
	public interface OnBindUserListener extends RequestBase.OnRequestListener{

		void bindUser(BindUserRequest request);
		
	}

}
