/*
 * Base for requests that POST a JSON envelope and read a JSON envelope back. doRequest, run off
 * the main thread by RequestManager, builds {"header":…,"body":…} from generateREquestheaderObject
 * and the subclass's generateRequestBodyObject. It resolves the URL against BASE_URL, executes it
 * and hands a 200 response to parseResponse. parseResponse passes the body to the subclass's
 * parseJsonObject only when the header code is REQUEST_SUCCESS. Failures leave errorCode and
 * errorString set for RequestBase.handleRequestError and RequestErrorHelper.
 */
package com.raldevan.caijie.request.base;

import android.util.Log;

import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.R;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonRequest extends RequestBase {
    public static final int REQUEST_SUCCESS = 0;

    private boolean mLoadFromCache = false;

    /**
     * Zero leaves the client's timeouts as they are; any other value is applied as both the
     * connect and the read timeout.
     */
    private int mConnectTimeout = 0; // ms

    public JsonRequest(OnRequestListener listener) {
        super(listener);
    }

    protected Map<String, Object> generateCacheData(Map<String, Object> oldCacheData) {
        return null;
    }

    public boolean isLoadFromCache() {
        return mLoadFromCache;
    }

    public void setConnectTimeout(int ms) {
        mConnectTimeout = ms;
    }

    protected abstract String getRequestUrl();
    protected abstract JSONObject generateRequestBodyObject();
    protected abstract boolean parseJsonObject(JSONObject data);
    protected boolean tryLoadCacheData(Map<String, Object> cacheData) {
        return false;
    }
    protected String generateTestResponse() {
        return "";
    }

    /**
     * Returns "" when the key is missing or holds JSON null, instead of throwing or returning the
     * text "null".
     */
    protected static String getString(JSONObject data, String name) throws JSONException {
        if (data.isNull(name)) {
            return "";
        }

        return data.getString(name);
    }

    /**
     * A URL ending in "login" gets empty userid and token, and every other request carries the
     * logged-in user's id and token. A null return makes doRequest fail with errorCode -2.
     */
    protected JSONObject generateREquestheaderObject() {
        JSONObject header = new JSONObject();
        try {

            if (getRequestUrl().endsWith("login")) {
                header.put("userid", "");
                header.put("token", "");
            } else {
                header.put("userid", CJApplication.getLoginUserId());
                header.put("token", CJApplication.getToken());
            }

        } catch (JSONException e) {
            e.printStackTrace();
            header = null;
        }
        return header;
    }

    @Override
    protected boolean doRequest() {
        String url = getRequestUrl();

        HttpUriRequest request = null;
        // Relative paths from BaseUrl get BASE_URL prepended; absolute ones such as
        // URL_AUTH_SMS_PASS are used unchanged.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = BaseUrl.BASE_URL + url;
        }

        JSONObject requestBody = new JSONObject();
        try {

            JSONObject header = generateREquestheaderObject();
            JSONObject body= generateRequestBodyObject();
            if(header==null){
                errorCode = -2;
                return false;
            }
            requestBody.put("header",header);

            if(body==null){
                body=new JSONObject();
            }
            requestBody.put("body",body);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String postData = requestBody.toString();
        // Preset so a request that cannot be built below fails with this text; it is cleared only
        // after a successful parse.
        errorString = "Can not create request.";
        if (postData == null || postData.equals("")) {
            // create HttpGet request
            request = new HttpGet(url);
        } else {
            // create HttpPost request
            HttpPost httpPost = new HttpPost(url);
            try {
                // StringEntity throws UnsupportedEncodingException for an unknown charset; the
                // catch then leaves request null, which is reported as errorCode -2.
                httpPost.setEntity(new StringEntity(postData, "UTF-8"));
                httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
                request = httpPost;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (request == null) {
            errorCode = -2;
            return false;
        }



        HttpClient httpclient = HttpClientHelper.getHttpClient();

        if (mConnectTimeout != 0) {
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), mConnectTimeout);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), mConnectTimeout);
        }

        try {
            // request
            HttpResponse response = httpclient.execute(request);
            // The HTTP status is stored first, so a non-200 answer reports that status with its
            // reason phrase as errorString.
            errorCode = response.getStatusLine().getStatusCode();
            if (errorCode == 200) {
                String responseData = EntityUtils.toString(response.getEntity());
                boolean suc = parseResponse(responseData);
                if (!suc) {
                    return false;
                }
                errorString = "";
                return true;
            } else {
                errorString = response.getStatusLine().getReasonPhrase();
                return false;
            }

        } catch (ConnectTimeoutException e) {
            // Connect and read timeouts both map to -5, and a refused host connection maps to -1.
            // The generic Exception catch must stay last. It also takes IO errors from reading the
            // entity and reports them as -1.
            errorCode = -5;
            errorString = CJApplication.getInst().getResources().getString(R.string.request_error_timeout);
            e.printStackTrace();
        } catch (HttpHostConnectException e) {
            errorCode = -1;
            errorString = CJApplication.getInst().getResources().getString(R.string.request_error_connect);
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            errorCode = -5;
            errorString = CJApplication.getInst().getResources().getString(R.string.request_error_timeout);
            e.printStackTrace();
        } catch (Exception e) {
            errorCode = -1;
            errorString = CJApplication.getInst().getResources().getString(R.string.request_error_net);
            e.printStackTrace();
        }

        Log.i(this.getClass().getSimpleName() + " log", "request errorCode" + errorCode + "errorString:"
                + errorString);

        return false;
    }

    protected boolean parseResponse(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            // For a non-object header or body these casts throw ClassCastException, not
            // JSONException, which escapes to doRequest's generic catch as -1.
            JSONObject jsonHeader = (JSONObject) responseJson.get("header");
            int reqCode = jsonHeader.getInt("code");
            String errorMsg = "";
            if (jsonHeader.has("msg")) {
                errorMsg = jsonHeader.getString("msg");
            }

            if (reqCode == REQUEST_SUCCESS) {
                JSONObject jsonBody = (JSONObject) responseJson.get("body");

                if (parseJsonObject(jsonBody)) {
                    return true;
                }
            }

            // A server code such as 99 (OTHER_LOGIN) becomes errorCode, with the header msg, or ""
            // when msg is absent, as errorString. When the code is REQUEST_SUCCESS but
            // parseJsonObject rejects the body, errorCode keeps the HTTP status 200.
            if (reqCode != REQUEST_SUCCESS) {
                errorCode = reqCode;
                errorString = errorMsg;
                if (errorString == null) {
                    errorString = CJApplication.getInst().getResources().getString(R.string.message_error_data);
                }
                return false;
            }

            return false;
        } catch (JSONException e) {
            // Malformed JSON or a missing header, code or body key maps to -3 with the parser's
            // message.
            errorCode = -3;
            errorString = e.getLocalizedMessage();
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the URL as the subclass gives it, before the BASE_URL prefix is added.
     */
    public String getCacheUrl() {
        return getRequestUrl();
    }
}
