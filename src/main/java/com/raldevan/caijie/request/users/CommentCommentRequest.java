/*
 * Posts a reply to an existing comment. The reply text is Base64-encoded into "content" alongside
 * the user, comment and news ids. The result code and the new comment id from the response are
 * stored for an OnCommentCommentListener.
 */
package com.raldevan.caijie.request.users;

import android.util.Base64;

import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

//回复评论
public class CommentCommentRequest extends JsonRequest {

	public String reqUserId;
	public String reqNewsId;
	public String reqCommentId;
	public String reqContent;		//发送时转为base64字符串
	
	public int repResult;
	public String repCommentid;

	public CommentCommentRequest(RequestBase.OnRequestListener lisener){
		super(lisener);
	}
	
	@Override
	protected String getRequestUrl() {
		return "/api/v1/auth/send_second_comment";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		try{
			jsonObject.put("userid", reqUserId);
			jsonObject.put("commentid", reqCommentId);
			// getBytes uses the platform default charset, and Base64.DEFAULT adds line breaks, so
			// "hi" is sent as "aGk=" followed by a newline. reqContent must be non-null, because a
			// NullPointerException here is not caught by the JSONException handler.
			String contentBase64 = Base64.encodeToString(reqContent.getBytes(), Base64.DEFAULT);
			jsonObject.put("content", contentBase64);
			jsonObject.put("newsid", reqNewsId);
		}catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	
	@Override
	/*
	 * <interface_node type="node">
    <result></result>type=integer,default=0
    <commentid></commentid>type=string,default=0,optional
  </interface_node>
	 */
	protected boolean parseJsonObject(JSONObject rootNode) {
		repResult = rootNode.optInt("result");
		// Both fields are read with opt methods, so a missing result reads as 0 and a missing
		// commentid as an empty string. Parsing never returns false.
		repCommentid = rootNode.optString("commentid");
		return true;
	}

	@Override
	protected void handleResponse() {
		// The stored listener must be an OnCommentCommentListener or null, or this cast throws
		// ClassCastException.
		OnCommentCommentListener listener = (OnCommentCommentListener) getRequestListener();
		if(listener != null){
			listener.onCommentComment(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return null;
	}
	
	public interface OnCommentCommentListener extends RequestBase.OnRequestListener{
		void onCommentComment(CommentCommentRequest userInfoRequest);
	}

}
