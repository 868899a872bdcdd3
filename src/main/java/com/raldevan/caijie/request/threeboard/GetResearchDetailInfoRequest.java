/*
 * Fetches the detail of one research item from the three-board research_detail endpoint, sending
 * only reqNewsId and keeping the result in repDetailInfo on this object. handleResponse then gives
 * the object to an OnGetResearchDetailInfoListener.
 */
package com.raldevan.caijie.request.threeboard;

import com.raldevan.caijie.bean.NewsDetailInfo;
import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class GetResearchDetailInfoRequest extends JsonRequest {
	
	public String reqNewsId;//新闻id
	public NewsDetailInfo repDetailInfo;//新闻详情
	
	public interface OnGetResearchDetailInfoListener extends RequestBase.OnRequestListener {
		public void onGetNewsDetailInfo(GetResearchDetailInfoRequest req);
	}

	public GetResearchDetailInfoRequest(RequestBase.OnRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/api/v1/three_board/research_detail";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject body = new JSONObject();
		try {
			body.put("newsid", reqNewsId);
		} catch (JSONException e) {
			e.printStackTrace();
			// On a put failure the method returns null instead of a body.
			body = null;
		}
		return body;
	}

	@Override
	protected boolean parseJsonObject(JSONObject body) {
		// optJSONObject returns null when infodetail is missing or not an object, and nothing here
		// throws, so this parse always reports success.
		repDetailInfo = NewsDetailInfo.createFromJson(body.optJSONObject("infodetail"));
		return true;
	}
	
	@Override
	protected void handleResponse() {
		// The listener given to the constructor must implement OnGetResearchDetailInfoListener, or
		// this cast throws ClassCastException.
		OnGetResearchDetailInfoListener lsn = (OnGetResearchDetailInfoListener) getRequestListener();
		if(lsn != null) {
			lsn.onGetNewsDetailInfo(this);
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
				// The sample body echoes the current reqNewsId and keeps its fields directly under
				// body, with type 0.
				obj.put("newid", reqNewsId);
				obj.put("title", "青岛啤酒2015第一次临时股东大会通知");
				obj.put("tag", "");
				obj.put("stockid", "600600");
				obj.put("time", "10-25 09:12");
				obj.put("content", "http://wap.news-portal.example/");
				obj.put("type", 0);//1，路演，0新闻
				
				json.put("body", obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return json.toString();
	}
}
