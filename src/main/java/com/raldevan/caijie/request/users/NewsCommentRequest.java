/*
 * Posts a comment by reqUserId on reqNewsId, sending the text Base64 encoded. The reply's result
 * and commentid are stored, and the request is passed to OnNewsCommentListener.
 */
package com.raldevan.caijie.request.users;

import android.util.Base64;

import com.raldevan.caijie.request.base.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表评论请求
 */
public class NewsCommentRequest extends JsonRequest {
    /**
     * 请求参数
     */
    public String reqNewsId;
    public String reqUserId;
    public String reqContent;

    /**
     * 返回参数
     */
    public int repResult;
    public String repCommentid;
 
    public NewsCommentRequest(OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
      return "/api/v1/auth/send_comment";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("userid", reqUserId);
            jsonRequest.put("newsid", reqNewsId);
            // 内容需要进行Base64编码
            jsonRequest.put("content", Base64.encodeToString(reqContent.getBytes(), Base64.DEFAULT));
        } catch (JSONException e) {
            e.printStackTrace();
            jsonRequest = null;
        }
        return jsonRequest;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // Unlike login and register, a nonzero result is not turned into a failure; the caller
        // must check repResult.
        repResult = rootNode.optInt("result");
        // Reads as "" when the reply has no "commentid".
        repCommentid = rootNode.optString("commentid");

        return true;
    }

    @Override
    protected void handleResponse() {
        OnNewsCommentListener listener =
                (OnNewsCommentListener) getRequestListener();
        if (null != listener) {
            listener.onNewsComment(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    /**
     * 接口：发表评论请求回调
     */
    public interface OnNewsCommentListener extends OnRequestListener {
        public void onNewsComment(NewsCommentRequest request);
    }

}
