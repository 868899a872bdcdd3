/*
 * Loads the detail of one news item by sending reqNewsId as "newsid". parseJsonObject turns the
 * "infodetail" object into repDetailInfo. handleResponse passes the request to
 * OnGetNewsDetailInfoListener.
 */
package com.raldevan.caijie.request.news;

import com.raldevan.caijie.bean.NewsDetailInfo;
import com.raldevan.caijie.request.base.BaseUrl;
import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻详情信息请求
 */
public class GetNewsDetailInfoRequest extends JsonRequest {

    /**
     * 请求参数：新闻ID
     */
    public String reqNewsId;

    /**
     * 响应参数：新闻详情
     */
    public NewsDetailInfo repDetailInfo;

    public GetNewsDetailInfoRequest(RequestBase.OnRequestListener requestListener) {
        super(requestListener);
    }

    @Override
    protected String getRequestUrl() {
        return BaseUrl.URL_NEWS_DETAIL;
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject body = new JSONObject();
        try {
            body.put("newsid", reqNewsId);
        } catch (JSONException e) {
            // Setting null means the body is not returned when building it failed.
            body = null;
            e.printStackTrace();
        }
        return body;
    }

    @Override
    protected boolean parseJsonObject(JSONObject body) {
        // Every caller reads repDetailInfo, so a reply without "infodetail" is an error.
        JSONObject detailNode = body.optJSONObject("infodetail");
        // optJSONObject also returns null when "infodetail" is present but is not an object, such
        // as a string or an array, so that case fails the same way as a missing key.
        if (detailNode == null) {
            return false;
        }
        // Set only on success. A failed reply leaves the earlier value, which is null on a fresh
        // request.
        repDetailInfo = NewsDetailInfo.createFromJson(detailNode);
        return true;
    }

    @Override
    protected void handleResponse() {
        // The listener must implement OnGetNewsDetailInfoListener, or this cast throws
        // ClassCastException.
        OnGetNewsDetailInfoListener listener = (OnGetNewsDetailInfoListener) getRequestListener();
        if (listener != null) {
            listener.onGetNewsDetailInfo(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    public interface OnGetNewsDetailInfoListener extends RequestBase.OnRequestListener {

        public void onGetNewsDetailInfo(GetNewsDetailInfoRequest request);
    }
}
