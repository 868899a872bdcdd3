/*
 * Requests a batch of research summaries from the three-board research_list endpoint. Unlike the
 * caller-set fields, the user id is read from CJApplication.getLoginUserId() each time the body is
 * built, so it reflects the login state at that moment. parseJsonObject stores leftcount and the
 * newslist entries on this object, and handleResponse hands the object to an
 * OnResearchListRequestListener.
 */
package com.raldevan.caijie.request.threeboard;

import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetResearchListRequest extends JsonRequest {
	
	public int reqUserstock;
	public String reqNewsId;//新闻id
	public int reqMax;//需求个数
	
	public int repLeftCount;//剩余个数
	public List<NewsSimpleInfo> repSimpleNewsList;//新闻列表
	
	public interface OnResearchListRequestListener extends RequestBase.OnRequestListener {
		public void onGetResearchList(GetResearchListRequest req);
	}

	public GetResearchListRequest(RequestBase.OnRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/api/v1/three_board/research_list";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject body = new JSONObject();
		try {
			body.put("userid", CJApplication.getLoginUserId());
			// reqUserstock and reqMax are ints, so they are always sent; left unset, each goes out
			// as 0.
			body.put("userstock", reqUserstock);
			body.put("newsid", reqNewsId);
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
			// Set before newslist is checked, so it is updated even when the parse then fails; 0
			// if absent or not a number.
			repLeftCount = body.optInt("leftcount");
			
			JSONArray newsListNode = body.getJSONArray("newslist");
			// A new list on each parse; an element that is not an object aborts the loop with this
			// list partly filled and false returned.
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
		// The cast fails with ClassCastException if the constructor got another listener type; a
		// null listener is skipped.
		OnResearchListRequestListener lsn = (OnResearchListRequestListener) getRequestListener();
		if(lsn != null) {
			lsn.onGetResearchList(this);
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
						// Sample ids run "1010" to "1015", and this canned body carries no
						// leftcount.
						o.put("newsid", "101" + i);
						o.put("title", "青岛啤酒第三季度点评" + i);
						o.put("tag", "aa" + i);
						o.put("stockid", "2322" + i);
						o.put("time", "10.09 12:4" + i);
						o.put("layout", 0);
						o.put("duration", 0);
						array.put(o);
					}
					obj.put("list", array);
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
