/*
 * Reports a news item to the server. The three request fields become the JSON body sent to the
 * accusation URL, and the reply's result code is stored in repResult. handleResponse then passes
 * the request to an OnNewsAccusationListener.
 */
package com.raldevan.caijie.request.news;

import com.raldevan.caijie.request.base.BaseUrl;
import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报新闻请求
 */
public class NewsAccusationRequest extends JsonRequest {

    public String reqUserId;
    public String reqNewsId;
    public String reqReason;

    /**
     * 响应参数：0表示成功
     */
    public int repResult;

    public NewsAccusationRequest(RequestBase.OnRequestListener l) {
        super(l);
    }

    @Override
    protected String getRequestUrl() {
        return BaseUrl.URL_NEWS_ACCUSATION;
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("userid", reqUserId);
            object.put("newsid", reqNewsId);
            object.put("reason", reqReason);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null rather than a half-filled object, so a failed build can be told apart
            // from a real body.
            object = null;
        }
        return object;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // optInt gives 0 when "result" is absent or not a number. Parsing itself never reports
        // failure.
        repResult = rootNode.optInt("result");
        return true;
    }

    @Override
    protected void handleResponse() {
        OnNewsAccusationListener listener = (OnNewsAccusationListener) getRequestListener();
        if (listener != null) {
            listener.onNewsAccusation(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        // Returns null because this request provides no canned response.
        return null;
    }

    public interface OnNewsAccusationListener extends RequestBase.OnRequestListener {
        void onNewsAccusation(NewsAccusationRequest request);
    }
}
