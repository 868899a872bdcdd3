/*
 * Changes a user's cover image. The user id and the img string go in the body, and the response's
 * "imageurl" is stored in repImageUrl before an OnChangeHeaderListener is called.
 */
package com.raldevan.caijie.request.users;

import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserHeaderRequest extends JsonRequest {

	public ChangeUserHeaderRequest(RequestBase.OnRequestListener lisener){
		super(lisener);
	}

	public String reqUserId;
	public String reqImage;
	
	public String repImageUrl;
	
	@Override
	protected String getRequestUrl() {
		return "/api/v2/auth/change_user_cover";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		try{
			jsonObject.put("userid", reqUserId);
			jsonObject.put("img", reqImage);
		}catch (JSONException e) {
			e.printStackTrace();
			// On a JSONException this returns null rather than a partly built body.
			jsonObject = null;
		}
		
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		// optString gives an empty string, not null, when "imageurl" is missing, and parsing still
		// returns true.
		repImageUrl =rootNode.optString("imageurl");
		return true;
	}

	@Override
	protected void handleResponse() {
		// The stored listener must be an OnChangeHeaderListener or null, otherwise this cast
		// throws ClassCastException.
		OnChangeHeaderListener listener = (OnChangeHeaderListener) getRequestListener();
		if(listener != null){
			listener.onChangeHeader(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return "";
	}
	
	public interface OnChangeHeaderListener extends RequestBase.OnRequestListener{
		void onChangeHeader(ChangeUserHeaderRequest request);
	}

}
