/*
 * Fetches the banners of one channel. The caller sets reqChannelId, the body sends it as
 * "channelid", and parseJsonObject builds repBannerList from the "bannerlist" array. Parsing never
 * reports failure, because entries that are not JSON objects are skipped one by one. For example,
 * a reply of three entries whose second is a string still yields two banners. The listener gets
 * the request itself through StockBannerRequestListener.
 */
package com.raldevan.caijie.request.news;

import com.raldevan.caijie.bean.BannerInfo;
import com.raldevan.caijie.request.base.BaseUrl;
import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道 Banner
 */
public class ChannelBannerRequest extends JsonRequest {

    /**
     * 请求参数：频道ID
     */
    public String reqChannelId;

    /**
     * 响应参数：Banner 列表，成功时不为 null
     */
    public List<BannerInfo> repBannerList;

    public ChannelBannerRequest(RequestBase.OnRequestListener l) {
        super(l);
    }

    @Override
    protected String getRequestUrl() {
        return BaseUrl.URL_NEWS_BANNER;
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject object = new JSONObject();
        try {
            // If reqChannelId is null, org.json's put removes the key instead of writing null, so
            // the body goes out without "channelid".
            object.put("channelid", reqChannelId);
        } catch (JSONException e) {
            e.printStackTrace();
            // Setting null here means a body that failed to build is never handed on half-filled.
            object = null;
        }
        return object;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // A channel without banners may leave out "bannerlist"; the list is then empty.
        List<BannerInfo> bannerList = new ArrayList<BannerInfo>();
        JSONArray bannerArray = rootNode.optJSONArray("bannerlist");
        if (bannerArray != null) {
            for (int i = 0; i < bannerArray.length(); i++) {
                try {
                    JSONObject bannerObject = bannerArray.getJSONObject(i);
                    bannerList.add(BannerInfo.createFromJson(bannerObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        repBannerList = bannerList;
        return true;
    }

    @Override
    protected void handleResponse() {
        // The constructor's listener must implement StockBannerRequestListener, or this cast
        // throws ClassCastException.
        StockBannerRequestListener listener = (StockBannerRequestListener) getRequestListener();
        if (listener != null) {
            listener.OnStockBannerFetched(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    /**
     * 频道 Banner 回调
     */
    public interface StockBannerRequestListener extends RequestBase.OnRequestListener {
        void OnStockBannerFetched(ChannelBannerRequest request);
    }
}
