/*
 * Registers an account from the phone, nickname, password and SMS verify code. The reply's result,
 * userid and token are stored; a nonzero result becomes errorCode and the parse fails.
 * handleResponse passes the request to OnRegisterListener.
 */
package com.raldevan.caijie.request.users;

import com.raldevan.caijie.request.base.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends JsonRequest {

    /**
     * 请求参数
     */
    public String reqPhone;
    public String reqNickName;
    public String reqPassword;
    public String reqVerify;

    /**
     * 返回参数
     */
    public int repResult;
    public String repUserID;
    public String repToken;
    public static final int ERROR_CODE_HAS_USER = 1; // 用户已注册
    public static final int ERROR_CODE_VERIFY = 2; // 验证码错误
    public static final int ERROR_CODE_PHONE = 3; // 手机号码非法

    public RegisterRequest(OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
      return "/api/v2/auth/register";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("phone", reqPhone);
            jsonRequest.put("nickname", reqNickName);
            // The password is sent as given, without the MD5 wrapping that LoginRequest applies.
            jsonRequest.put("password", reqPassword);
            jsonRequest.put("verify", reqVerify);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonRequest = null;
        }
        return jsonRequest;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        repResult = rootNode.optInt("result");
        repUserID = rootNode.optString("userid");
        repToken = rootNode.optString("token");
        
        // For example, result 2 (ERROR_CODE_VERIFY) sets errorCode to 2 and returns false; the
        // user id and token fields are still copied from the reply.
        if(0 != repResult)
        {
            errorCode = repResult;
            return false;
        }

        return true;
    }

    @Override
    protected void handleResponse() {
        OnRegisterListener listener = (OnRegisterListener) getRequestListener();
        if (null != listener) {
            listener.onRegister(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    /**
     * 接口：用户注册请求回调
     */
    public interface OnRegisterListener extends OnRequestListener {
        public void onRegister(RegisterRequest request);
    }

}
