/*
 * Requests a batch of roadshow summaries from the three-board roadshow_list endpoint. reqNewsId
 * and reqMax are read when the body is built; parseJsonObject fills repLeftcount and
 * repSimpleNewsList, each entry built by NewsSimpleInfo.createFromJson, and handleResponse hands
 * this object to an OnRoadshowListRequestListener to read them.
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

public class GetRoadshowListRequest extends JsonRequest {
	
	public String reqNewsId;//新闻id
	public int reqMax;//需求个数
	
	public int repLeftcount;//剩余个数
	public List<NewsSimpleInfo> repSimpleNewsList;//新闻列表
	
	public interface OnRoadshowListRequestListener extends RequestBase.OnRequestListener {
		public void onGetNewsList(GetRoadshowListRequest req);
	}

	public GetRoadshowListRequest(RequestBase.OnRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/api/v1/three_board/roadshow_list";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject body = new JSONObject();
		try {
			body.put("newsid", reqNewsId);
			// An unset reqMax goes out as 0.
			body.put("max", reqMax);
		} catch (JSONException e) {
			e.printStackTrace();
			body = null;
		}
		return body;
	}

	@Override
	protected boolean parseJsonObject(JSONObject body) {
		try {
			// 0 when leftcount is absent; assigned before the list is read, so it changes even if
			// the parse then fails.
			repLeftcount = body.optInt("leftcount");
			
			// A missing or non-array newslist throws before the list is replaced, leaving the old
			// one (null at first) and returning false.
			JSONArray newsListNode = body.getJSONArray("newslist");
			// Replaced on each parse, so repeated parses do not accumulate entries.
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
		// The constructor's listener must implement OnRoadshowListRequestListener, or this cast
		// throws ClassCastException.
		OnRoadshowListRequestListener lsn = (OnRoadshowListRequestListener) getRequestListener();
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
						o.put("newsid", "101" + i);
						o.put("title", "路演 No." + i);
						// Each sample item carries a one-element image array under its own list
						// key, with layout 1.
						JSONArray l = new JSONArray();
						l.put("http://img15.3lian.com/2015/f2/107/d/62.jpg");
						o.put("list", l);
						o.put("tag", "aa" + i);
						o.put("stockid", "2322" + i);
						o.put("time", "10.09 12:4" + i);
						o.put("layout", 1);
						o.put("duration", 0);
						array.put(o);
					}
					obj.put("list", array);
				}
				// The sample leftcount is fixed at 10 whatever reqMax is.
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
