/*
 * Requests news summaries for a stock from the three-board stock_newslist endpoint. The caller
 * supplies reqUserId, reqNewsId and reqMax before the body is built; parseJsonObject fills
 * repLeftcount and repSimpleNewsList, and handleResponse passes this object to an
 * OnStockNewsListRequestListener. getTextData builds a canned reply mixing three layouts.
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

public class GetStockNewsListRequest extends JsonRequest {
	
	public String reqUserId;//用户id
	public String reqNewsId;//新闻id
	public int reqMax;//需求个数
	
	public int repLeftcount;//剩余个数
	public List<NewsSimpleInfo> repSimpleNewsList;//新闻列表
	
	public interface OnStockNewsListRequestListener extends RequestBase.OnRequestListener {
		public void onGetStockNewsList(GetStockNewsListRequest req);
	}

	public GetStockNewsListRequest(RequestBase.OnRequestListener listener) {
		super(listener);
	}

	@Override
	protected String getRequestUrl() {
		return "/api/v1/three_board/stock_newslist";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject body = new JSONObject();
		try {
			// The user id comes from the caller here, not from the application's login state.
			body.put("userid", reqUserId);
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
			// newslist is read before leftcount, so when it is missing or not an array the
			// exception skips the leftcount update and both old rep values stay.
			JSONArray newsListNode = body.getJSONArray("newslist");
			repLeftcount = body.optInt("leftcount");
			
			// A new list on each parse; a non-object entry aborts the loop with this list partly
			// filled and false returned.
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
		// Any listener type other than OnStockNewsListRequestListener makes this cast throw
		// ClassCastException.
		OnStockNewsListRequestListener lsn = (OnStockNewsListRequestListener) getRequestListener();
		if(lsn != null) {
			lsn.onGetStockNewsList(this);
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
						o.put("title", "正全股份：职工代表离职公告" + i);
						// Every sample item gets the same three image addresses.
						JSONArray l = new JSONArray();
						l.put("http://img5.imgtn.bdimg.com/it/u=1290712450,684327361&fm=21&gp=0.jpg");
						l.put("http://img3.3lian.com/2013/c2/36/47.jpg");
						l.put("http://img15.3lian.com/2015/f2/107/d/62.jpg");
						o.put("list", l);
						o.put("tag", "aa" + i);
						o.put("stockid", "2322" + i);
						o.put("time", "10.09 12:4" + i);
						// i % 3 cycles layouts 0, 1, 2, 0, 1, 2 over the six samples.
						o.put("layout", i % 3);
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
