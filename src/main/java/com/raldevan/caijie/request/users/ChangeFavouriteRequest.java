/*
 * Sends a user id, a news id and an integer operation to change a favourite. It stores the integer
 * result code from the response and passes the request to an OnChangeFavouriteListener.
 */
package com.raldevan.caijie.request.users;

import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

//收藏请求
public class ChangeFavouriteRequest extends JsonRequest {

	public String reqUserId;
	public String reqNewsId;
	/**
	 * Sent unchanged under the "opt" key; its values are not checked here.
	 */
	public int reqOpt;
	
	//收藏删除结果
	public int repResutl;
	/**
	 * The value of repResutl on success. It is a mutable static, not a final constant.
	 */
	public static int RESULT_SUCCESSFUL = 0;
	
	public ChangeFavouriteRequest(RequestBase.OnRequestListener lisener){
		super(lisener);
	}
	
	@Override
	protected String getRequestUrl() {
		return "/api/v1/favorite/change";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		try{
			jsonObject.put("userid", reqUserId);
			jsonObject.put("newsid", reqNewsId);
			jsonObject.put("opt", reqOpt);
		}catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	@Override
	/*
	 * 参数：  
	 *  <interface_node type="node" loop_type="child">
    			<result></result>    type=integer
  		</interface_node>
	 * 
	 */
	protected boolean parseJsonObject(JSONObject rootNode) {
		// optInt yields 0 when "result" is absent or not a number, and 0 equals RESULT_SUCCESSFUL,
		// so a response without the key reads as success.
		repResutl = rootNode.optInt("result");
		return true;
	}

	@Override
	protected void handleResponse() {
		// The constructor accepts any OnRequestListener, so the stored listener must be an
		// OnChangeFavouriteListener or null; any other type makes this cast throw
		// ClassCastException.
		OnChangeFavouriteListener listener = (OnChangeFavouriteListener) getRequestListener();
		if(listener != null){
			listener.onChangeFavourite(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return null;
	}
	
	public interface OnChangeFavouriteListener extends RequestBase.OnRequestListener{
		void onChangeFavourite(ChangeFavouriteRequest request);
	}

}
