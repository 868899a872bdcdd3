/*
 * Resets a password with an SMS verification code: phone, new password and code go in the body,
 * the header carries empty userid and token values, and a nonzero result in the reply is turned
 * into an error code before the listener is called.
 */
package com.raldevan.caijie.request.users;

import com.raldevan.caijie.request.base.BaseUrl;
import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsChangePasswordRequest extends JsonRequest {
    /**
     * Named nonzero result values; parseJsonObject copies any nonzero result into errorCode
     * unchanged, so callers can compare errorCode with these.
     */
    public static final int ERROR_CODE_VERIFY = 1;
    public static final int ERROR_CODE_NO_USER=  2;
    
    public interface OnSmsChangePasswordListener extends RequestBase.OnRequestListener {
        public void onSmsChangePassword(SmsChangePasswordRequest request);
    }

    public String reqPhone;
    public String reqNewpass;
    public String reqVerify;

    public int repResult;

    public SmsChangePasswordRequest(RequestBase.OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return BaseUrl.server("http://203.0.113.77/user/findpass.php");
    }

    @Override
    protected String generateTestResponse() {
        return "";
    }

    @Override
    protected JSONObject generateREquestheaderObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", "");
            jsonObject.put("token", "");
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", reqPhone);
            jsonObject.put("passwd", reqNewpass);
            jsonObject.put("yzm", reqVerify);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        boolean result = true;
        repResult = rootNode.optInt("result");
        // Example: a reply of {"result":2} sets repResult and errorCode to 2 and returns false; a
        // missing result reads as 0 and counts as success.
        if (repResult != 0) {
            errorCode = repResult;
            result = false;
        }
        return result;
    }

    @Override
    protected void handleResponse() {
        OnSmsChangePasswordListener listener = (OnSmsChangePasswordListener) this
                .getRequestListener();
        if (listener != null) {
            listener.onSmsChangePassword(this);
        }
    }

}
