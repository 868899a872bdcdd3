/*
 * Fetches the full table of stock codes together with an update timestamp. The empty request body
 * means the reply depends on nothing the caller sets. parseJsonObject turns each "list" element
 * into a StockInfo via StockInfo.createFromJson, and handleResponse passes the request to an
 * OnAllStockListRequestListener. getTextData builds a 200-entry sample reply.
 */
package com.raldevan.caijie.request.stock;

import com.raldevan.caijie.bean.StockInfo;
import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取所有的股票的代码
 */
public class SyncStockCodeRequest extends JsonRequest {
    public long repUpdatetime;
    public List<StockInfo> repStockInfoList;

    public SyncStockCodeRequest(RequestBase.OnRequestListener l) {
        super(l);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/stock/sync_stockcode";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        // An empty object is sent, since this request carries no parameters.
        return new JSONObject();
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        try {

            // This is read before the list, and optLong defaults to 0, so repUpdatetime is set
            // even when the list then fails to parse.
            repUpdatetime = rootNode.optLong("updatetime");
            // A missing or non-array "list" throws here, and the method returns false.
            JSONArray stockArray = rootNode.getJSONArray("list");

            // Assigned before the loop: if an element is not an object, the list keeps the entries
            // built so far and false is returned.
            repStockInfoList = new ArrayList<StockInfo>();

            for (int i = 0; i < stockArray.length(); i++) {
                JSONObject stockObject = stockArray.getJSONObject(i);
                StockInfo stockInfo = StockInfo.createFromJson(stockObject);
                repStockInfoList.add(stockInfo);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void handleResponse() {
        // The listener must implement OnAllStockListRequestListener or this cast throws
        // ClassCastException; null is skipped.
        OnAllStockListRequestListener listener = (OnAllStockListRequestListener) getRequestListener();
        if (listener != null) {
            listener.onSyncStockCode(this);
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
            // Codes come from concatenation, so i = 5 gives "600605" and i = 15 gives "6006015".
            // The sample has no "updatetime", so parsing it leaves repUpdatetime at 0.
            for (int i = 0; i < 200; i++) {
                JSONObject stockObject = new JSONObject();
                stockObject.put("code", "60060" + i);
                stockObject.put("name", "股票 N." + i);
                stockArray.put(stockObject);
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
     * 同步股票代码回调
     */
    public interface OnAllStockListRequestListener extends RequestBase.OnRequestListener {
        void onSyncStockCode(SyncStockCodeRequest request);
    }
}
