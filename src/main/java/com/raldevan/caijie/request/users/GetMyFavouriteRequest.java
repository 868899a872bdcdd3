/*
 * Fetches a user's favourite news. It sends a user id, a news id and the requested count, then
 * reads "leftcount" and turns each "newslist" entry into a NewsSimpleInfo via
 * NewsSimpleInfo.createFromJson. getTextData builds a sample response of six items, each with
 * three image addresses, a tag, a stock id, time text, a layout and a duration.
 */
package com.raldevan.caijie.request.users;

import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyFavouriteRequest extends JsonRequest {

	public String reqUserId;
	public String reqNewsId;
	public int reqMax;		//请求的数量
	
	public int repLeftCount;//剩余收藏个数
	public List<NewsSimpleInfo> repSimpleNewsList;

	public GetMyFavouriteRequest(RequestBase.OnRequestListener lisener){
		super(lisener);
	}
	
	@Override
	protected String getRequestUrl() {
		return "/api/v1/favorite/list";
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
			// Read before the array, so repLeftCount is already overwritten even when "newslist"
			// is missing and parsing returns false. It is 0 if "leftcount" is absent as well.
			repLeftCount = rootNode.optInt("leftcount");
			
			// Throws JSONException when "newslist" is absent or not an array; repSimpleNewsList
			// then keeps its earlier value.
			JSONArray newsArrays = rootNode.getJSONArray("newslist");
			
			// Assigned before the loop, so an element that is not an object leaves this new list
			// holding only the entries before it.
			repSimpleNewsList = new ArrayList<NewsSimpleInfo>();
			for(int i = 0; i < newsArrays.length(); i++){
				JSONObject contentJson = newsArrays.getJSONObject(i);
				NewsSimpleInfo newsInfo = NewsSimpleInfo.createFromJson(contentJson);
				repSimpleNewsList.add(newsInfo);
			}
			return true;
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void handleResponse() {
		// The stored listener must be an OnMyFavouriteRequestListener or null, or this cast throws
		// ClassCastException.
		OnMyFavouriteRequestListener listener = (OnMyFavouriteRequestListener) getRequestListener();
		if(listener != null){
			listener.onGetMyFavourite(this);
		}
	}

	@Override
	protected String generateTestResponse() {
		return null;
	}
	
	protected String getTextData(){
		JSONObject rootObject = new JSONObject();
		try {
			JSONObject header = new JSONObject();
			header.put("code", 0);
			header.put("msg", "success");
			rootObject.put("header", header);
			
			JSONObject bodyObject = new JSONObject();
			JSONArray listArray = new JSONArray();
			for(int i=0; i<6; i++){
				JSONObject item = new JSONObject();
				item.put("newsid", "100" + i);
				item.put("title", "100"+i);
				
				//图片地址
				JSONArray imageArray = new JSONArray();
				imageArray.put("http://img5.imgtn.bdimg.com/it/u=1290712450,684327361&fm=21&gp=0.jpg");
				imageArray.put("http://img3.3lian.com/2013/c2/36/47.jpg");
				imageArray.put("http://img15.3lian.com/2015/f2/107/d/62.jpg");
				item.put("list", imageArray);
				
				// For i = 4 the item gets tag "aa4", stockid "1204", time text ending in "44" and
				// layout 1, since layout is i%3 and cycles through 0, 1 and 2.
				item.put("tag", "aa"+i);
				item.put("stockid",  "120"+i);
				item.put("time", "10.09 12:4"+i);
				item.put("layout", i%3);
				item.put("duration", 100);
				
				listArray.put(item);
			}
			bodyObject.put("list", listArray);
			rootObject.put("body", bodyObject);
			
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSONException the sample data is an empty string.
			return "";
		}
		
		return rootObject.toString();
	}
	
	public interface OnMyFavouriteRequestListener extends RequestBase.OnRequestListener{
		void onGetMyFavourite(GetMyFavouriteRequest request);
	}

}
