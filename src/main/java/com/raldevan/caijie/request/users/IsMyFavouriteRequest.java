/*
 * Asks whether reqUserId has favourited reqNewsId. The body carries userid and newsid, the reply's
 * result goes into repResult, and the request is passed to OnIsMyFavouriteListener. getTextData
 * builds a canned reply whose result is 1.
 */
package com.raldevan.caijie.request.users;

import com.raldevan.caijie.request.base.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 是否收藏过该文章请求
 */
public class IsMyFavouriteRequest extends JsonRequest {
    /**
     * 请求参数
     */
    public String reqUserId;
    public String reqNewsId;

    /**
     * 返回参数
     */
    public int repResult;
    /**
     * Compared with repResult; because optInt defaults to 0, a reply without "result" also reads
     * as this value.
     */
    public static final int IS_FAVOURITE = 0; // 已收藏过
 
    public IsMyFavouriteRequest(OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
      return "/api/v1/favorite/whether";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("userid", reqUserId);
            jsonRequest.put("newsid", reqNewsId);
        } catch (JSONException e) {
            // Here a put failure does not set the body to null, so the partly filled object is
            // returned.
            e.printStackTrace();
        }
        return jsonRequest;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // The parse always reports success; the answer is carried only by repResult.
        repResult = rootNode.optInt("result");

        return true;
    }

    @Override
    protected void handleResponse() {
        OnIsMyFavouriteListener listener =
                (OnIsMyFavouriteListener) getRequestListener();
        if (null != listener) {
            listener.onIsMyFavourite(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    protected String getTextData() {
        // 构造测试用的JSon
        JSONObject jsonRootObject = new JSONObject();
        try {
            // 报文头
            JSONObject jsonHeader = new JSONObject();
            jsonHeader.put("code", 0);
            jsonHeader.put("msg", "success");
            jsonRootObject.put("header", jsonHeader);
            // 报文体
            JSONObject jsonBody = new JSONObject();

            // The canned value 1 is not IS_FAVOURITE, so this test reply reads as not favourited.
            jsonBody.put("result", 1); // 是否收藏过

            jsonRootObject.put("body", jsonBody);
        } catch (JSONException e) {
            e.printStackTrace();

            return "";
        }
        return jsonRootObject.toString();
    }

    /**
     * 接口：是否收藏过该文章请求回调
     */
    public interface OnIsMyFavouriteListener extends OnRequestListener {
        public void onIsMyFavourite(IsMyFavouriteRequest request);
    }

}
