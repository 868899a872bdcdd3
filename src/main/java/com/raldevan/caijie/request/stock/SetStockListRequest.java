/*
 * Sends one change to the user's watchlist: a stock code, the user id and an integer operation
 * value. Completion is reported to an OnSetStockListListener without reading anything from the
 * reply.
 */
package com.raldevan.caijie.request.stock;

import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改自选股票的代码列表
 */
public class SetStockListRequest extends JsonRequest {

    /**
     * Sent unchanged under the key "opt"; it defaults to 0 if never set.
     */
    public int reqOpt;
    public String reqStockCode;
    public String reqUserId;

    public SetStockListRequest(RequestBase.OnRequestListener l) {
        super(l);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/stock/set_stock_list";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("stockcode", reqStockCode);
            object.put("userid", reqUserId);
            object.put("opt", reqOpt);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException, null replaces the partial body.
            object = null;
        }
        return object;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {

        // Always true, because the reply body is ignored.
        return true;
    }

    @Override
    protected void handleResponse() {
        // The listener must implement OnSetStockListListener or this cast throws
        // ClassCastException; null is skipped.
        OnSetStockListListener listener = (OnSetStockListListener) getRequestListener();
        if (listener != null) {
            listener.onSetStockList(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }


    /**
     * 修改自选股票列表回调
     */
    public interface OnSetStockListListener extends RequestBase.OnRequestListener {
        void onSetStockList(SetStockListRequest request);
    }
}
