/*
 * Sends a new nickname for a user and, without reading anything from the response, notifies an
 * OnChangeUserInfoListener.
 */
package com.raldevan.caijie.request.users;

import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserInfoRequest extends JsonRequest {

	public ChangeUserInfoRequest(RequestBase.OnRequestListener lisener){
		super(lisener);
	}

	public String reqUserId;
	public String reqNickName;
	
	@Override
	protected String getRequestUrl() {
		return "/api/v2/auth/change_user_info";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		try{
			// The user id goes under "user_id" with an underscore, unlike the "userid" key the
			// other requests in this package use.
			jsonObject.put("user_id", reqUserId);
			jsonObject.put("nickname", reqNickName);
		}catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		// Every response counts as parsed. No field is read, so the request carries no response
		// data to the listener.
		return true;
	}

	@Override
	protected void handleResponse() {
		// The stored listener must be an OnChangeUserInfoListener or null, or this cast throws
		// ClassCastException.
		OnChangeUserInfoListener listener = (OnChangeUserInfoListener) getRequestListener();
		if(listener != null){
			listener.onChangeUserInfo(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}
	
	public interface OnChangeUserInfoListener extends RequestBase.OnRequestListener{
		void onChangeUserInfo(ChangeUserInfoRequest userInfoRequest);
	}
	

}
