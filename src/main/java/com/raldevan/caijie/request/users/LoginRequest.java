/*
 * Logs a user in, either by name and password (LOGIN_TYPE_NORMAL) or by an openid for the other
 * types. For a normal login the password's MD5 is wrapped between two random strings of equal
 * length. The prefix length is sent as len_info, marking where the digest starts. The header
 * carries a blank userid and token. parseJsonObject treats any nonzero result as failure and
 * copies it into errorCode; handleResponse then passes the request to OnLoginListener.
 */
package com.raldevan.caijie.request.users;

import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.utils.MD5;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends JsonRequest {

    /**
     * 请求参数
     */
    public int reqLoginType;
    public String reqLoginName;
    public String reqPassword;
    public String reqOpenId;

    /**
     * Generated again on every body build, so each send uses different padding.
     */
    private String reqRandomText;
    public static final int LOGIN_TYPE_NORMAL = 0; // 普通登录
    public static final int LOGIN_TYPE_WX = 1; // 微信
    public static final int LOGIN_TYPE_WB = 2; // 微博
    public static final int LOGIN_TYPE_QQ = 3; // qq

    /**
     * 返回参数
     */
    public int repResult;
    public String repUserID;
    public String repToken;
    public static final int ERROR_CODE_PASSWORD = 1; // 密码错误
    public static final int ERROR_CODE_NO_USER = 2; // 用户还未注册
    public static final int ERROR_CODE_OTHER = 3; // 未区分的其他错误

    public LoginRequest(OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
      return "/api/v2/auth/login";
    }

    @Override
    protected JSONObject generateREquestheaderObject() {
        JSONObject jsonRequest = new JSONObject();
        try {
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
        reqRandomText = initRandomText(-1); // 随机字符串
        
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("type", reqLoginType);
            if(reqLoginType == LOGIN_TYPE_NORMAL)
            {
                jsonRequest.put("loginname", reqLoginName);
                // Example: prefix "k3f" gives "k3f" + the digest + three more random characters,
                // with len_info = 3.
                jsonRequest.put("password", reqRandomText + MD5.getMD5Str(reqPassword) + 
                        initRandomText(reqRandomText.length()));
                jsonRequest.put("len_info", reqRandomText.length());
                jsonRequest.put("openid", "");
            }
            else
            {
                // For openid logins the name and password are blank and len_info is 0.
                jsonRequest.put("loginname", "");
                jsonRequest.put("password", "");
                jsonRequest.put("len_info", 0);
                jsonRequest.put("openid", reqOpenId);
            }
            // clienttype and clientos are sent as the string "2", not as a number.
            jsonRequest.put("clienttype", "2"); // 安卓
            jsonRequest.put("clientname", CJApplication.getDeviceType()); // 手机型号
            jsonRequest.put("clientos", "2"); // 安卓
            jsonRequest.put("clientsn", CJApplication.getImei()); // IMEI
        } catch (JSONException e) {
            e.printStackTrace();
            jsonRequest = null;
        }
        return jsonRequest;
    }

    /**
     * 初始化一个随机字符串
     * @param count 字符串长度，为-1时随机取1到9
     * @return 返回一个随机的字符串
     */
    protected String initRandomText(int count)
    {
        StringBuffer randomText = new StringBuffer();
        // 35 characters: the digits 1–9 and the lowercase letters; there is no 0.
        String allChat = "123456789abcdefghijklmnopqrstuvwxyz";
        Random random = new Random();
        if(count == -1)
        {
            // nextInt(9) gives 0–8, so the length is 1 to 9.
            count = random.nextInt(9) + 1;
        }
        // For count 0, or a negative value other than -1, the loop never runs and the result is
        // empty.
        for (int i = 0; i < count; i++) {
            randomText.append(allChat.charAt(random.nextInt(allChat.length())));
        }
        
        return randomText.toString();
    }
    
    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        repResult = rootNode.optInt("result");
        repUserID = rootNode.optString("userid");
        repToken = rootNode.optString("token");
        
        // For example, result 1 (ERROR_CODE_PASSWORD) becomes errorCode 1 and the parse fails;
        // repUserID and repToken are still filled from the reply.
        if(0 != repResult)
        {
            errorCode = repResult;
            return false;
        }

        return true;
    }

    @Override
    protected void handleResponse() {
        OnLoginListener listener = (OnLoginListener) getRequestListener();
        if (null != listener) {
            listener.onLogin(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    /**
     * 接口：用户登录请求回调
     */
    public interface OnLoginListener extends OnRequestListener {
        public void onLogin(LoginRequest request);
    }

}
