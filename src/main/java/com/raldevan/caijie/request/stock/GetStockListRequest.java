/*
 * Downloads the user's watchlist as a list of stock code strings. reqUserId goes into the body,
 * and the reply's "list" array is copied into repStockCodeList. handleResponse then passes the
 * request to an OnStockListRequestListener. getTextData builds a five-code sample reply in the
 * same header and body layout.
 */
package com.raldevan.caijie.request.stock;

import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载自选股票的代码列表
 */
public class GetStockListRequest extends JsonRequest {

    public String reqUserId;

    public List<String> repStockCodeList;

    public GetStockListRequest(RequestBase.OnRequestListener l) {
        super(l);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/stock/get_stock_list";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject object = new JSONObject();
        try {
            // Unlike the sibling requests, a JSONException here still returns the object, which
            // may then lack "userid".
            object.put("userid", reqUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        try {
            // getJSONArray throws when "list" is missing or not an array; the method then returns
            // false and leaves repStockCodeList unchanged.
            JSONArray stockArray = rootNode.getJSONArray("list");

            // The list is assigned before the loop, so if an element fails to read,
            // repStockCodeList keeps the codes read so far while false is returned.
            repStockCodeList = new ArrayList<String>();

            for (int i = 0; i < stockArray.length(); i++) {

                String stockCode = stockArray.getString(i);

                repStockCodeList.add(stockCode);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void handleResponse() {
        // The listener must implement OnStockListRequestListener or this cast throws
        // ClassCastException; null is skipped.
        OnStockListRequestListener listener = (OnStockListRequestListener) getRequestListener();
        if (listener != null) {
            listener.onGetStockList(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    protected String getTextData() {
        JSONObject root = new JSONObject();

        try {
            JSONObject headObject = new JSONObject();
            headObject.put("code", 0);
            headObject.put("msg", "success");
            root.put("header", headObject);

            JSONObject bodyObject = new JSONObject();
            JSONArray stockArray = new JSONArray();
            // Concatenation yields the codes "600600" through "600604".
            for (int i = 0; i < 5; i++) {
                stockArray.put("60060" + i);
            }
            bodyObject.put("list", stockArray);
            root.put("body", bodyObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return root.toString();
    }

    /**
     * 获取自选股票列表回调
     */
    public interface OnStockListRequestListener extends RequestBase.OnRequestListener {
        void onGetStockList(GetStockListRequest request);
    }
}
