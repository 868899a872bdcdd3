/*
 * Fetches the channels the user in reqUserId has chosen, in display order, sending the id as
 * "userid". parseJsonObject needs a "channellist" array and converts every entry, passing true as
 * the second argument to ChannelInfo.createFromJson. handleResponse gives the request to
 * OnGetChannelListListener.
 */
package com.raldevan.caijie.request.news;

import com.raldevan.caijie.bean.ChannelInfo;
import com.raldevan.caijie.request.base.BaseUrl;
import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取我的频道
 */
public class GetMyChannelListRequest extends JsonRequest {

    /**
     * 请求参数：用户ID
     */
    public String reqUserId;

    /**
     * 响应参数：我的频道，按显示顺序
     */
    public List<ChannelInfo> repCatalogList;

    public GetMyChannelListRequest(RequestBase.OnRequestListener l) {
        super(l);
    }

    @Override
    protected String getRequestUrl() {
        return BaseUrl.URL_NEWS_CHANNELLIST;
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("userid", reqUserId);
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        try {
            // getJSONArray throws when the key is missing or not an array, so such a reply fails
            // instead of giving an empty channel list. An empty array still succeeds with an empty
            // list.
            JSONArray channelArray = rootNode.getJSONArray("channellist");
            List<ChannelInfo> channelList = new ArrayList<ChannelInfo>();
            for (int i = 0; i < channelArray.length(); i++) {
                // One entry that is not an object fails the whole reply. repCatalogList then keeps
                // its earlier value, because it is assigned only after the loop.
                JSONObject channelObject = channelArray.getJSONObject(i);
                channelList.add(ChannelInfo.createFromJson(channelObject, true));
            }
            repCatalogList = channelList;
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void handleResponse() {
        // The listener must implement OnGetChannelListListener, or this cast throws
        // ClassCastException.
        OnGetChannelListListener listener = (OnGetChannelListListener) getRequestListener();
        if (listener != null) {
            listener.onGetChannelList(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    /**
     * 获取我的频道回调
     */
    public interface OnGetChannelListListener extends RequestBase.OnRequestListener {
        void onGetChannelList(GetMyChannelListRequest request);
    }
}
