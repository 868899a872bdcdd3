/*
 * Requests comments for one item from the news all_comment_list endpoint, sending reqNewsId,
 * reqCommentId and reqMaxCount. parseJsonObject turns each entry of the newcomment array into a
 * CommentInfo in repNewCommentList, and handleResponse gives this object to an
 * OnGetRoadshowCommentListener. getTextData builds a canned reply whose length follows
 * reqMaxCount.
 */
package com.raldevan.caijie.request.threeboard;

import com.raldevan.caijie.bean.CommentInfo;
import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRoadshowCommentListRequest extends JsonRequest {
	
	public String reqNewsId;//新闻id
	public String reqCommentId;//评论id
	public int reqMaxCount;//获取评论的条数
	
	public List<CommentInfo> repNewCommentList;//评论列表
	
	public interface OnGetRoadshowCommentListener extends RequestBase.OnRequestListener {
		public void onGetAllComment(GetRoadshowCommentListRequest req);
	}

	public GetRoadshowCommentListRequest(RequestBase.OnRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/api/v1/news/all_comment_list";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject body = new JSONObject();
		try {
			body.put("newsid", reqNewsId);
			body.put("commentid", reqCommentId);
			// reqMaxCount is an int and is always sent, as 0 when unset.
			body.put("max", reqMaxCount);
		} catch (JSONException e) {
			e.printStackTrace();
			body = null;
		}
		return body;
	}

	@Override
	protected boolean parseJsonObject(JSONObject body) {
		try {
			// A missing or non-array newcomment throws before a new list is made, keeping the
			// previous list (null at first) and returning false.
			JSONArray newcommentListNode = body.getJSONArray("newcomment");
			// Entries keep the array's order; a non-object entry stops the loop with the list
			// partly filled.
			repNewCommentList = new ArrayList<CommentInfo>();
			for(int i = 0; i < newcommentListNode.length(); i++) {
				JSONObject newcommentNode = newcommentListNode.getJSONObject(i);
				CommentInfo newcomment = CommentInfo.createFromJson(newcommentNode);
				repNewCommentList.add(newcomment);
			}
			
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	protected void handleResponse() {
		// Needs an OnGetRoadshowCommentListener from the constructor; any other listener type
		// makes this cast throw ClassCastException.
		OnGetRoadshowCommentListener lsn = (OnGetRoadshowCommentListener) getRequestListener();
		if(lsn != null) {
			lsn.onGetAllComment(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return null;
	}
	
	protected String getTextData() {
		JSONObject json = new JSONObject();
		try {
			{
				JSONObject header = new JSONObject();
				header.put("code", 0);
				header.put("msg", "success");
				json.put("header", header);
			}
			{
				JSONObject obj = new JSONObject();
				{
					JSONArray array = new JSONArray();
					// The sample size follows reqMaxCount: 3 gives commentids "1000", "1001",
					// "1002", and 0 or less gives an empty array.
					for(int i = 0; i < reqMaxCount; i++) {
						JSONObject o = new JSONObject();
						o.put("commentid", "100" + i);
						o.put("name", "100" + i);
						o.put("header", "http://img15.3lian.com/2015/f2/107/d/62.jpg");
						o.put("content", "可是困ai固沙林轼时不侬晚" + i);
						o.put("time", "10.09 12:4" + i);
						o.put("userid", "1230" + i);
						
						array.put(o);
					}
					obj.put("commentlist", array);
				}
				json.put("body", obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return json.toString();
	}
}
