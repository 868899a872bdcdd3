/*
 * Runs its own HTTP GET on the full URL in reqUrl instead of using the JsonRequest hooks, and
 * reads "openid" from the JSON reply. doRequest stores the HTTP status, or a negative local code,
 * in errorCode and a message in errorString. It returns true only for status 200. handleResponse
 * then hands the request to OnGetWeiXinTokenListener.
 */
package com.raldevan.caijie.request.users;

import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;
import com.raldevan.caijie.request.base.HttpClientHelper;
import com.raldevan.caijie.request.base.RequestBase;

import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GetWeiXinTokenRequest extends RequestBase {
    
    /**
     * 参数
     */
    public String reqUrl;
    
    /**
     * 通信成功时的返回参数
     */
    public String repOpenid; // 微信ID
    
    public static final int PASSWORD_ERROR_CODE = 1; // 密码错误
    public static final int OTHER_ERROR_CODE = 2; // 未区分的其他错误

    public GetWeiXinTokenRequest(OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected boolean doRequest() {
        HttpUriRequest httpRequest = new HttpGet(reqUrl); // 发起Get请求
        HttpClient httpclient = HttpClientHelper.getHttpClient();
        try {
            HttpResponse httpResponse = httpclient.execute(httpRequest); // 发送GET请求
            // On any HTTP reply errorCode holds the status, so a 404, for example, is reported as
            // 404 together with the server's reason phrase.
            errorCode = httpResponse.getStatusLine().getStatusCode();
            if (errorCode == 200) { // 成功
                String strResult = EntityUtils.toString(httpResponse
                        .getEntity());
                // 解析返回的JSON
                JSONObject jsonResponse = new JSONObject(strResult);
                // A reply without "openid" still counts as success, with repOpenid set to "".
                repOpenid = jsonResponse.optString("openid");

                // Clears any message left from an earlier failed run of this same object.
                errorString = "";

                return true;
            } else {
                errorString = httpResponse.getStatusLine().getReasonPhrase();
                return false;
            }
        } catch (ConnectTimeoutException e) {
            errorCode = -5;
            errorString = CJApplication.getInst().getResources()
                    .getString(R.string.request_error_timeout);
            e.printStackTrace();
        } catch (HttpHostConnectException e) {
            errorCode = -1;
            errorString = CJApplication.getInst().getResources()
                    .getString(R.string.request_error_connect);
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            errorCode = -5;
            errorString = CJApplication.getInst().getResources()
                    .getString(R.string.request_error_timeout);
            e.printStackTrace();
        } catch (Exception e) {
            errorCode = -1;
            errorString = CJApplication.getInst().getResources()
                    .getString(R.string.request_error_net);
            e.printStackTrace();
        }

        // Reached only after one of the exceptions above.
        return false;
    }
    
    @Override
    protected void handleResponse() {
        OnGetWeiXinTokenListener listener =
                (OnGetWeiXinTokenListener) getRequestListener();
        if (null != listener) {
            listener.onGetWeiXinToken(this);
        }
    }

    /**
     * Token请求回调
     */
    public interface OnGetWeiXinTokenListener extends OnRequestListener {
        public void onGetWeiXinToken(GetWeiXinTokenRequest request);
    }
}
