/*
 * Requests a batch of news summaries from the three-board required_list endpoint and keeps the
 * reply on the request object itself. generateRequestBodyObject reads reqNewsId and reqMax, so
 * they must be set before the body is built. parseJsonObject fills the rep fields, and
 * handleResponse hands this object to the listener, which reads them from it.
 */
package com.raldevan.caijie.request.threeboard;

import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRequiredListRequest extends JsonRequest {
	
	public String reqNewsId;//新闻id
	public int reqMax;//需求个数
	
	public int repLeftCount;//剩余个数
	public List<NewsSimpleInfo> repSimpleNewsList;//新闻列表
	
	public interface OnRequiredListRequestListener extends RequestBase.OnRequestListener {
		public void onGetNewsList(GetRequiredListRequest req);
	}

	public GetRequiredListRequest(RequestBase.OnRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/api/v1/three_board/required_list";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject body = new JSONObject();
		try {
			body.put("newsid", reqNewsId);
			body.put("max", reqMax);
		} catch (JSONException e) {
			e.printStackTrace();
			// Any put failure yields null rather than a half-built body.
			body = null;
		}
		return body;
	}

	@Override
	protected boolean parseJsonObject(JSONObject body) {
		try {
			// optInt gives 0 when leftcount is absent or not a number, and it is assigned before
			// the list is read, so it changes even if the parse then fails.
			repLeftCount = body.optInt("leftcount");
			
			// A missing or non-array newslist throws before a new list is made, so the old
			// repSimpleNewsList (null at first) stays and false is returned.
			JSONArray newsListNode = body.getJSONArray("newslist");
			repSimpleNewsList = new ArrayList<NewsSimpleInfo>();
			for(int i = 0; i < newsListNode.length(); i++) {
				JSONObject newsNode = newsListNode.getJSONObject(i);
				NewsSimpleInfo news = NewsSimpleInfo.createFromJson(newsNode);
				repSimpleNewsList.add(news);
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	protected void handleResponse() {
		// A listener of another OnRequestListener type makes this cast throw ClassCastException; a
		// null listener passes the cast and is skipped.
		OnRequiredListRequestListener lsn = (OnRequiredListRequestListener) getRequestListener();
		if(lsn != null) {
			lsn.onGetNewsList(this);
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
					for(int i = 0; i < 6; i++) {
						JSONObject o = new JSONObject();
						// Concatenation, not addition: sample ids run "1000" to "1005".
						o.put("newsid", "100" + i);
						o.put("title", "这可能是关于新三板分层意见解读最全的文章了" + i);
						o.put("tag", "aa" + i);
						o.put("stockid", "120" + i);
						o.put("time", "10.09 12:4" + i);
						o.put("layout", 0);
						o.put("duration", 100);
						array.put(o);
					}
					obj.put("list", array);
				}
				obj.put("leftcount", 10);
				json.put("body", obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return json.toString();
	}
}
