/*
 * Asks the server to send an SMS verification code to reqPhone, for the purpose given in
 * reqReason. It sends a header with a blank userid and token. The body carries the phone, the
 * reason and a checkstr digest of both. The reply's result is copied into repResult, and the
 * request is handed to OnGetSmscodeListener.
 */
package com.raldevan.caijie.request.users;

import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.utils.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSmscodeRequest extends JsonRequest {

    /**
     * 请求参数
     */
    public String reqPhone;
    /**
     * Meant to hold REGISTER, FORGET_PASSWORD or BIND_PHONE; it is sent as given, without
     * checking.
     */
    public int reqReason;
    public static final int REGISTER = 1; //注册
    public static final int FORGET_PASSWORD = 2; //忘记密码
    public static final int BIND_PHONE = 3; //绑定手机号

    /**
     * 返回参数
     */
    public int repResult;
    public static final int NOTIME_ERROR_CODE = 1; //验证码有效期未到
    public static final int PHONE_ERROR = 2; //手机号码格式错误

    public GetSmscodeRequest(OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
      return "/api/v2/auth/smscode";
    }

    @Override
    protected JSONObject generateREquestheaderObject() {
        JSONObject jsonRequest = new JSONObject();
        try {
            // Both header fields are blank strings rather than absent keys.
            jsonRequest.put("userid", "");
            jsonRequest.put("token", "");
        } catch (JSONException e) {
            e.printStackTrace();
            jsonRequest = null;
        }
        return jsonRequest;
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("phone", reqPhone);
            jsonRequest.put("reason", reqReason);
            //校验
            String checstr =  MD5.getMD5Str("phone+" + reqPhone + "+reason" + reqReason);
            checstr = MD5.getMD5Str(checstr);
            jsonRequest.put("checkstr", checstr);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonRequest = null;
        }
        return jsonRequest;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // Has no failure path: a missing "result" reads as 0, so a problem can show only through
        // the value of repResult.
        repResult = rootNode.optInt("result");
        return true;
    }

    @Override
    protected void handleResponse() {
        OnGetSmscodeListener listener = (OnGetSmscodeListener) getRequestListener();
        if (null != listener) {
            listener.onGetSmscode(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return "";
    }

    /**
     * 接口：获取验证码请求回调
     */
    public interface OnGetSmscodeListener extends OnRequestListener {
        public void onGetSmscode(GetSmscodeRequest request);
    }

}
