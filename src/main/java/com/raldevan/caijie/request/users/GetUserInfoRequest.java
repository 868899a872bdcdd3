/*
 * Loads a user's profile: the body sends reqUserId under "user_id". The reply's uname, nickname
 * and head are copied into repUserName, repNickName and repUserCover. The request is then handed
 * to OnGetInfoListener.
 */
package com.raldevan.caijie.request.users;

import com.raldevan.caijie.request.base.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoRequest extends JsonRequest {

    /**
     * 请求参数
     */
    public String reqUserId;

    /**
     * 返回
     */
    public String repUserName;
    public String repNickName;
    public String repUserCover; // 头像

    public GetUserInfoRequest(OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
      return "/api/v2/auth/get_user_info";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jsonRequest = new JSONObject();
        try {
            // The key has an underscore, unlike the "userid" key in the other request bodies here.
            jsonRequest.put("user_id", reqUserId);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonRequest = null;
        }
        return jsonRequest;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // optString returns "" for a missing key, so absent fields read as empty strings, and the
        // parse always reports success.
        repUserName = rootNode.optString("uname");
        repNickName = rootNode.optString("nickname");
        repUserCover = rootNode.optString("head");
        return true;
    }

    @Override
    protected void handleResponse() {
        OnGetInfoListener listener = (OnGetInfoListener) getRequestListener();
        if (null != listener) {
            listener.onGetInfo(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return "";
    }

    /**
     * 接口：获取个人信息请求回调
     */
    public interface OnGetInfoListener extends OnRequestListener {
        public void onGetInfo(GetUserInfoRequest request);
    }
}
