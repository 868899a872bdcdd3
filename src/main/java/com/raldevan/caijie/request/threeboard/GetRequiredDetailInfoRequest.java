/*
 * Fetches one required-reading detail record by id. The body holds only "newsid" from reqNewsId,
 * and the reply's "infodetail" object is converted into repDetailInfo. handleResponse delivers the
 * request to the listener, which reads that field. getTextData builds a fixed successful reply;
 * nothing in this class calls it.
 */
package com.raldevan.caijie.request.threeboard;

import com.raldevan.caijie.bean.NewsDetailInfo;
import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻资讯详情信息请求 这个请求中没有固定的类型字段,在点击具体每个新闻条按钮的时候应该有个属性表明这个新闻的类型
 * 
 */
public class GetRequiredDetailInfoRequest extends JsonRequest {

    public String reqNewsId;
    public NewsDetailInfo repDetailInfo;

    public GetRequiredDetailInfoRequest(RequestBase.OnRequestListener requestListener) {
        super(requestListener);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/three_board/required_detail";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject body = new JSONObject();
        try {
            // org.json omits the "newsid" key entirely when reqNewsId is null.
            body.put("newsid", reqNewsId);
        } catch (JSONException e) {
            body = null;
            e.printStackTrace();
        }
        return body;
    }

    @Override
    protected boolean parseJsonObject(JSONObject body) {
        // optJSONObject gives null for a missing or non-object "infodetail", and the method
        // returns true either way, so repDetailInfo holds whatever createFromJson makes of that.
        repDetailInfo = NewsDetailInfo.createFromJson(body.optJSONObject("infodetail"));
        return true;
    }

    @Override
    protected void handleResponse() {
        // The constructor's listener must implement OnGetRequiredDetailInfoListener, or this cast
        // throws.
        OnGetRequiredDetailInfoListener listener = (OnGetRequiredDetailInfoListener) getRequestListener();
        if (listener != null) {
            listener.onGetNewsDetailInfo(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    protected String getTextData() {
        JSONObject rootObject = new JSONObject();
        try {
            JSONObject header = new JSONObject();
            header.put("code", 0);
            header.put("msg", "success");
            rootObject.put("header", header);

            JSONObject body = new JSONObject();
            // The sample echoes the caller's current reqNewsId.
            body.put("newid", reqNewsId);
            body.put("title", "这可能是关于新三板分层意见最全面的文章了");
            body.put("tag", "");
            body.put("stockid", "600600");
            body.put("time", "10-25 09:12");
            body.put("content", "http://wap.news-portal.example/");
            body.put("type", 0);
            rootObject.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
            // A failed build of the sample yields an empty string.
            return "";
        }
        return rootObject.toString();
    }

    public interface OnGetRequiredDetailInfoListener extends RequestBase.OnRequestListener {

        public void onGetNewsDetailInfo(GetRequiredDetailInfoRequest request);
    }
}
