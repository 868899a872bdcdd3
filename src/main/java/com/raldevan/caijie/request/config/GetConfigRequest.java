/*
 * Asks the server, with an empty body, for three update timestamps: my channels, all channels and
 * stock codes. parseJsonObject copies them into public fields. handleResponse then hands the whole
 * request object to the caller's OnGetConfigListener, which reads those fields.
 */
package com.raldevan.caijie.request.config;

import com.raldevan.caijie.request.base.BaseUrl;
import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import org.json.JSONObject;

/**
 * 获取服务配置：频道与股票数据的更新时间
 */
public class GetConfigRequest extends JsonRequest {

    /**
     * 响应参数：我的频道更新时间（按请求头里的用户，与保存频道返回的 timestamp 同一时钟）
     */
    public long repMyChannelUpdateTime;

    /**
     * 响应参数：全部频道更新时间
     */
    public long repChannelUpdateTime;

    /**
     * 响应参数：股票代码更新时间
     */
    public long repStockUpdateTime;

    public GetConfigRequest(RequestBase.OnRequestListener l) {
        super(l);
    }

    @Override
    protected String getRequestUrl() {
        return BaseUrl.URL_CONFIG;
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        // The user is known from the request header, so the body is empty.
        return new JSONObject();
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // optLong returns 0 for a missing or unreadable key, so a field left out of the reply
        // reads as 0 rather than failing the request.
        repMyChannelUpdateTime = rootNode.optLong("mychanneltime");
        repChannelUpdateTime = rootNode.optLong("channeltime");
        repStockUpdateTime = rootNode.optLong("stocktime");
        return true;
    }

    @Override
    protected void handleResponse() {
        // The listener given to the constructor must implement OnGetConfigListener, or this cast
        // throws ClassCastException.
        OnGetConfigListener listener = (OnGetConfigListener) getRequestListener();
        if (listener != null) {
            listener.onGetConfig(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    /**
     * 获取服务配置回调
     */
    public interface OnGetConfigListener extends RequestBase.OnRequestListener {
        void onGetConfig(GetConfigRequest request);
    }
}
