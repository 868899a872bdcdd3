/*
 * Uploads a batch of recorded user actions together with device and client identification, and
 * reads back a single result code. Callers fill reqDeviceId, reqClientName, reqClientOS and
 * reqDataList before the body is built. The reply sets repResult, and the request is then passed
 * to a DataReportListener. The constructor only accepts that listener type, which the cast in
 * handleResponse relies on.
 */
package com.raldevan.caijie.request.other;

import com.raldevan.caijie.bean.ReportData;
import com.raldevan.caijie.request.base.BaseUrl;
import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataReportRequest extends JsonRequest {

    public String reqDeviceId;
    public String reqClientName;
    public String reqClientOS;
    public List<ReportData> reqDataList;


    public int repResult;

    public DataReportRequest(DataReportListener l) {
        super(l);
    }

    @Override
    protected String getRequestUrl() {
        // A full address is passed through BaseUrl.server here, instead of the bare relative path
        // the other requests return.
        return BaseUrl.server("http://report.example:8088/financenewsbase/reportdata");
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("deviceid", reqDeviceId);
            object.put("client_name", reqClientName);
            object.put("client_os", reqClientOS);

            // The array is attached before it is filled; org.json keeps the same array instance,
            // so entries added in the loop still appear in the body.
            JSONArray dataJsonArray = new JSONArray();
            object.put("data", dataJsonArray);
            // reqDataList must be non-null, and an empty list yields an empty "data" array. Each
            // ReportData becomes one object, with operationTime sent under the key "time".
            for (int i = 0; i < reqDataList.size(); i++) {
                ReportData reportData = reqDataList.get(i);
                JSONObject dataObject = new JSONObject();
                dataObject.put("page", reportData.page);
                dataObject.put("action", reportData.action);
                dataObject.put("detail", reportData.detail);
                dataObject.put("time", reportData.operationTime);
                dataJsonArray.put(dataObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // A missing "result" key leaves repResult at 0, and parsing always reports success.
        repResult = rootNode.optInt("result");
        return true;
    }

    @Override
    protected void handleResponse() {
        DataReportListener listener = (DataReportListener) getRequestListener();
        if (listener != null) {
            listener.onDataReported(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        // Builds a header with code 0 and an empty body; "" is returned if building the JSON
        // throws.
        JSONObject root = new JSONObject();

        String result = "";
        try {
            JSONObject headObject = new JSONObject();
            headObject.put("msg", "OK");
            headObject.put("code", 0);
            root.put("header", headObject);

            JSONObject bodyObject = new JSONObject();
            root.put("body", bodyObject);

            result = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            result = "";

        }
        return result;
    }


    /**
     * 数据上报回调
     */
    public interface DataReportListener extends RequestBase.OnRequestListener {
        void onDataReported(DataReportRequest request);
    }
}
