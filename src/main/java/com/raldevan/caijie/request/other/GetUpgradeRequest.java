/*
 * Asks the server about a newer app build, describing the current user, Android release and client
 * version. The offered version, download address, size and notes are copied into the rep fields
 * for an OnUpgradeListener. There are no caller-set request fields; every body value is read from
 * application and device state at the moment the body is built.
 */
package com.raldevan.caijie.request.other;

import android.os.Build;

import com.raldevan.caijie.CJApplication;
import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;
import com.raldevan.caijie.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUpgradeRequest extends JsonRequest {

    public int repVersionCode;
    public String repVersionName;
    public String repUpdateUrl;
    public int repAckageSize;
    public String repExplain;

    public GetUpgradeRequest(RequestBase.OnRequestListener l) {
        super(l);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/setting/upgrade";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("userid", CJApplication.getLoginUserId());
            // The release string is prefixed, so this value always starts with "android ".
            object.put("deviceversion", "android " + Build.VERSION.RELEASE);
            object.put("devicetype", "android");
            object.put("clientversion", Utils.getCurrentVersionCode());

        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // Every field uses an opt getter, so missing keys leave "" for text and 0 for numbers, and
        // parsing never fails.
        repUpdateUrl = rootNode.optString("updateurl");
        repVersionName = rootNode.optString("appversionname");
        repVersionCode = rootNode.optInt("versioncode");
        repAckageSize = rootNode.optInt("ackagesize");
        repExplain = rootNode.optString("explain");
        return true;
    }

    @Override
    protected void handleResponse() {
        // Requires an OnUpgradeListener, or the cast throws ClassCastException; a null listener is
        // skipped.
        OnUpgradeListener listener = (OnUpgradeListener) getRequestListener();
        if (listener != null) {
            listener.onUpgrade(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return "";
    }


    /**
     * 获取升级接口回调
     */
    public interface OnUpgradeListener extends RequestBase.OnRequestListener {
        void onUpgrade(GetUpgradeRequest request);
    }
}
