/*
 * Fetches the channels a user subscribes to, sending only the user id. Each "channellist" entry
 * becomes a ChannelInfo via ChannelInfo.createFromJson, with false as the second argument, and is
 * collected in repCatalogList for an OnGetMySubscribListListener. getTextData builds a sample
 * response of three catalog items under "cataloglist".
 */
package com.raldevan.caijie.request.users;

import com.raldevan.caijie.bean.ChannelInfo;
import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMySubscribListRequest extends JsonRequest {

	public String reqUserId;
	
	public List<ChannelInfo> repCatalogList;

	public GetMySubscribListRequest(RequestBase.OnRequestListener lisener){
		super(lisener);
	}
	
	@Override
	protected String getRequestUrl() {
		return "/api/v1/subscrib/list";
	}

	@Override
	protected JSONObject generateRequestBodyObject() {
		JSONObject jsonObject = new JSONObject();
		try{
			jsonObject.put("userid", reqUserId);
		}catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	@Override
	/*
	 *   <interface_node type="node" loop_type="child">
    		<channellist type="array" loop_type="node"> type=node
      			<itemid></itemid> type=string
      			<item></item> type=string
      			<fixed></fixed> type=string
      			<summary></summary> type=string，摘要
      			<type></type> type=string
    		</channellist>
  		</interface_node>
	 */
	protected boolean parseJsonObject(JSONObject rootNode) {
		try{
			// getJSONArray throws if "channellist" is missing or not an array. Parsing then
			// returns false, and repCatalogList keeps its earlier value.
			JSONArray channelArray = rootNode.getJSONArray("channellist");
			// A new list is made per parse. An element that is not an object ends the loop through
			// the exception and leaves the list partly filled.
			repCatalogList = new ArrayList<ChannelInfo>();
			for(int i = 0; i < channelArray.length(); i++){
				JSONObject info = channelArray.getJSONObject(i);
				ChannelInfo item = ChannelInfo.createFromJson(info, false);
				
				repCatalogList.add(item);
			}
			return true;
		}catch (JSONException je) {
			je.printStackTrace();
		}
		return false;
	}

	@Override
	protected void handleResponse() {
		// The stored listener must be an OnGetMySubscribListListener or null, or this cast throws
		// ClassCastException.
		OnGetMySubscribListListener listener = (OnGetMySubscribListListener) getRequestListener();
		if(listener != null){
			listener.onGetMySubscribList(this);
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
					"cataloglist":[
					{"itemid", "item", "fixed", "summary", "type"},
					...
					]
				}
			}	
		 */
		String[] names = new String[]{"推荐a", "热点b", "时尚c", "科技d", "体育e", "军事f", "娱乐g"};
		JSONObject rootObject = new JSONObject();
		try {
			JSONObject header = new JSONObject();
			header.put("code", 0);
			header.put("msg", "success");
			rootObject.put("header", header);
			
			JSONObject bodyObject = new JSONObject();
			JSONArray cataLogArray = new JSONArray();
			// Only the first three of the seven names are used. Each item gets itemid "100"+i,
			// fixed 1, type 0 and a summary ending in i, so i=2 yields itemid "1002" with the
			// third name.
			for(int i=0; i<3; i++){
				JSONObject item = new JSONObject();
				item.put("itemid", "100" + i);
				item.put("item", names[i]);
				item.put("fixed", 1);
				item.put("summary", "sumary,aaa,bbb " + i);
				
				item.put("type", 0);
				cataLogArray.put(item);
			}
			bodyObject.put("cataloglist", cataLogArray);
			rootObject.put("body", bodyObject);
			
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSONException the sample data is an empty string rather than partial JSON.
			return "";
		}
		
		return rootObject.toString();
	}
	
	public interface OnGetMySubscribListListener extends RequestBase.OnRequestListener{
		void onGetMySubscribList(GetMySubscribListRequest request);
	}

}
