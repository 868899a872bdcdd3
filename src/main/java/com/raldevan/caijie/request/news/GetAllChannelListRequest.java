/*
 * Downloads the full channel table for the user in reqUserId, sent as "userid". parseJsonObject
 * reads the table's update time, then turns every entry of "channellist" into a ChannelInfo.
 * handleResponse passes the request to OnGetAllChannelListListener, whose code reads repUpdatetime
 * and repCatalogList.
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
 * 获取全部频道
 */
public class GetAllChannelListRequest extends JsonRequest {

    /**
     * 请求参数：用户ID
     */
    public String reqUserId;

    /**
     * 响应参数：全部频道的更新时间
     */
    public long repUpdatetime;

    /**
     * 响应参数：全部频道
     */
    public List<ChannelInfo> repCatalogList;

    public GetAllChannelListRequest(RequestBase.OnRequestListener l) {
        super(l);
    }

    @Override
    protected String getRequestUrl() {
        return BaseUrl.URL_NEWS_ALLCHANNEL;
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
            // Read before the list. On a failed parse this field can therefore already hold the
            // new time while repCatalogList keeps its earlier value. A missing "updatetime" gives
            // 0.
            repUpdatetime = rootNode.optLong("updatetime");
            // A missing list fails the request, because the caller replaces the whole channel
            // table with it.
            JSONArray channelArray = rootNode.getJSONArray("channellist");
            // Built in a local list and assigned only after the loop. If one entry is not an
            // object, the exception leaves the loop and the whole reply is rejected, so
            // repCatalogList is never left half-filled.
            List<ChannelInfo> channelList = new ArrayList<ChannelInfo>();
            for (int i = 0; i < channelArray.length(); i++) {
                JSONObject channelObject = channelArray.getJSONObject(i);
                // Passes false as the second argument, where GetMyChannelListRequest passes true.
                channelList.add(ChannelInfo.createFromJson(channelObject, false));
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
        // The listener must implement OnGetAllChannelListListener, or this cast throws
        // ClassCastException.
        OnGetAllChannelListListener listener = (OnGetAllChannelListListener) getRequestListener();
        if (listener != null) {
            listener.onGetAllChannelList(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    /**
     * 获取全部频道回调
     */
    public interface OnGetAllChannelListListener extends RequestBase.OnRequestListener {
        void onGetAllChannelList(GetAllChannelListRequest request);
    }
}
