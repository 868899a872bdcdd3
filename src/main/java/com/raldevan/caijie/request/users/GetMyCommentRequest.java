/*
 * Fetches a user's comment list. The body sends a user id, a news id and a max count. Parsing
 * turns each "commentlist" entry into a CommentNewsInfo via CommentNewsInfo.createFromJson and
 * then reads "staycommentcount" before the listener is called. getTextData builds a sample
 * response in a header/body shape with six list items.
 */
package com.raldevan.caijie.request.users;

import com.raldevan.caijie.bean.CommentNewsInfo;
import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyCommentRequest extends JsonRequest {

	public String reqNewsId;
	public String reqUserId;
	public int reqMax;
	
	public List<CommentNewsInfo> repCommentNewsList;
	public int repStaycommentcount;
	
	public GetMyCommentRequest(RequestBase.OnRequestListener lisener){
		super(lisener);
	}
	
	@Override
	protected String getRequestUrl() {
		return "/api/v1/auth/my_comment_list";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		try{
			jsonObject.put("userid", reqUserId);
			jsonObject.put("newsid", reqNewsId);
			jsonObject.put("max", reqMax);
		}catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	@Override
	protected boolean parseJsonObject(JSONObject rootNode) {
		try{
			// getJSONArray throws when "commentlist" is missing or not an array. The catch then
			// returns false, and the previous list and count are left as they were.
			JSONArray commentsJsons = rootNode.getJSONArray("commentlist");
			
			// A fresh list is made on each parse. If an element is not an object, the exception
			// leaves this new list partly filled and staycommentcount unread.
			repCommentNewsList = new ArrayList<CommentNewsInfo>();
			for(int i = 0; i < commentsJsons.length(); i++){
				JSONObject contentJson = commentsJsons.getJSONObject(i);
				CommentNewsInfo commentNewsInfo = CommentNewsInfo.createFromJson(contentJson);
				repCommentNewsList.add(commentNewsInfo);
			}
			// Read only after every entry has parsed; optInt gives 0 when the key is absent.
			repStaycommentcount = rootNode.optInt("staycommentcount");
			
			return true;
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void handleResponse() {
		// The stored listener must be an OnGetMyCommentListener or null, or this cast throws
		// ClassCastException.
		OnGetMyCommentListener listener = (OnGetMyCommentListener) getRequestListener();
		if(listener != null){
			listener.onGetMyComment(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return null;
	}
	
	protected String getTextData(){
		/*
			{   
				"header":{
					"code", "msg"
				},
				"body":{
					"list":[
					{"newsid", "title", "time"},
					...
					]
				}
			}	
		 */
		JSONObject rootObject = new JSONObject();
		try {
			JSONObject header = new JSONObject();
			header.put("code", 0);
			header.put("msg", "success");
			rootObject.put("header", header);
			
			JSONObject bodyObject = new JSONObject();
			JSONArray listArray = new JSONArray();
			// Six items for i from 0 to 5. Each gets newsid and title "100"+i plus the current
			// time in milliseconds, so i=3 yields "1003".
			for(int i=0; i<6; i++){
				JSONObject item = new JSONObject();
				item.put("newsid", "100" + i);
				item.put("title", "100"+i);
				item.put("time", System.currentTimeMillis());
				listArray.put(item);
			}
			bodyObject.put("list", listArray);
			rootObject.put("body", bodyObject);
			
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSONException the sample data is an empty string rather than partial JSON.
			return "";
		}
		
		return rootObject.toString();
	}
	
	public interface OnGetMyCommentListener extends RequestBase.OnRequestListener{
		void onGetMyComment(GetMyCommentRequest request);
	}

}
