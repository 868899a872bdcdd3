/*
 * Changes a user's password. Each time the body is built, the old password is run through MD5 and
 * wrapped between two random strings of equal length drawn from digits and lowercase letters, and
 * that length is sent in "len_info". The new password is sent as given. A nonzero result is copied
 * into errorCode and parsing fails; otherwise the listener receives the request.
 */
package com.raldevan.caijie.request.users;

import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.utils.MD5;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

//修改用户密码
public class ChangePasswordRequest extends JsonRequest {

	public String reqUserId;
	public String reqNewpass;
	public String reqOldpass;
	/**
	 * Regenerated on every body build, so two sends of the same request use different padding.
	 */
	private String reqRandomText;//随机字符窜
	
	public int repResult;
	
	public ChangePasswordRequest(RequestBase.OnRequestListener lisener){
		super(lisener);
	}
	@Override
	protected String getRequestUrl() {
		return "/api/v2/auth/changepass";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		reqRandomText = initRandomText(-1);
		JSONObject jsonObject = new JSONObject();
		try{
			jsonObject.put("userid", reqUserId);
			jsonObject.put("newpass", reqNewpass);
			// The suffix has the same length as the prefix. For example, a prefix "k3f" gives
			// "k3f" + the MD5 string + three more random characters, and len_info is 3.
			String mixerPassword = reqRandomText + MD5.getMD5Str(reqOldpass) + initRandomText(reqRandomText.length());
			
			jsonObject.put("password", mixerPassword);
			jsonObject.put("len_info", reqRandomText.length());
		}catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	
	/**
	 * 
	 * @param textLength 如果为-1则为随机的一个字符串，否则按照指定的数字
	 * @return 
	 */
	protected String initRandomText(int textLength){
		StringBuffer sb = new StringBuffer();
		String allChat = "0123456789abcdefghijklmnopqrstuvwxyz";
		Random random = new Random();
		// -1 picks a length from 1 to 9, because nextInt(9) returns 0 to 8. A length of 0, or any
		// other negative value, skips the loop and returns an empty string.
		if(textLength == -1){
			textLength = random.nextInt(9) + 1;
		}
		for(int i=0; i < textLength; i++){
			sb.append(allChat.charAt(random.nextInt(allChat.length())));
		}
		return sb.toString();
	}

	public static final int ERROR_CODE_OLD_PWS_ERROR = 1;
	@Override
	/*
	 * <interface_node type="node" loop_type="node">
    		<result></result>type=integer, default=0
  		</interface_node>
	 */
	protected boolean parseJsonObject(JSONObject rootNode) {
		repResult = rootNode.optInt("result");
		// Any nonzero code, such as ERROR_CODE_OLD_PWS_ERROR (1), becomes errorCode and makes
		// parsing return false. A missing "result" reads as 0 and succeeds.
		if(repResult != 0){
			errorCode = repResult;
			return false;
		}
		return true;
	}

	@Override
	protected void handleResponse() {
		// The stored listener must be an OnChangePasswordListener or null, or this cast throws
		// ClassCastException.
		OnChangePasswordListener listener = (OnChangePasswordListener) getRequestListener();
		if(listener != null){
			listener.onChangePassword(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}
	
	public interface OnChangePasswordListener extends RequestBase.OnRequestListener{
		void onChangePassword(ChangePasswordRequest request);
	}

}
