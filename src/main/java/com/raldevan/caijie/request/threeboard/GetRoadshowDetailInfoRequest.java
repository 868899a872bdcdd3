/*
 * Fetches one roadshow's detail from the three-board roadshow endpoint by reqNewsId, keeps it in
 * repDetailInfo and hands this object to an OnGetRoadshowDetailInfoListener. Body building and
 * parsing follow the same steps as the research detail request, differing in path and listener
 * type.
 */
package com.raldevan.caijie.request.threeboard;

import com.raldevan.caijie.bean.NewsDetailInfo;
import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRoadshowDetailInfoRequest extends JsonRequest {
	
	public String reqNewsId;//新闻id
	public NewsDetailInfo repDetailInfo;//新闻详情
	
	public interface OnGetRoadshowDetailInfoListener extends RequestBase.OnRequestListener {
		public void onGetNewsDetailInfo(GetRoadshowDetailInfoRequest req);
	}

	public GetRoadshowDetailInfoRequest(RequestBase.OnRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/api/v1/three_board/roadshow";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject body = new JSONObject();
		try {
			body.put("newsid", reqNewsId);
		} catch (JSONException e) {
			e.printStackTrace();
			// A failed put returns null instead of a body.
			body = null;
		}
		return body;
	}

	@Override
	protected boolean parseJsonObject(JSONObject body) {
		// optJSONObject returns null for a missing or non-object infodetail; nothing here throws,
		// so success is always reported.
		repDetailInfo = NewsDetailInfo.createFromJson(body.optJSONObject("infodetail"));
		return true;
	}
	
	@Override
	protected void handleResponse() {
		// Throws ClassCastException if the constructor received another listener type.
		OnGetRoadshowDetailInfoListener lsn = (OnGetRoadshowDetailInfoListener) getRequestListener();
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
				obj.put("newid", reqNewsId);
				obj.put("title", "test在线路演");
				obj.put("tag", "路演");
				obj.put("stockid", "");
				obj.put("time", "10.25 09:12");
				obj.put("content", "http://wap.news-portal.example/");
				// The sample differs from a research detail by type 1, a non-empty tag and an
				// empty stockid.
				obj.put("type", 1);//1，路演，0新闻
				
				json.put("body", obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return json.toString();
	}
}
