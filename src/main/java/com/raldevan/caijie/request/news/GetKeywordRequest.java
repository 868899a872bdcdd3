/*
 * Fetches the hot search keywords with an empty body. parseJsonObject copies "keywordlist" into
 * repKeywordList in the reply's order and never reports failure. The listener reads that list from
 * the request it is handed.
 */
package com.raldevan.caijie.request.news;

import com.raldevan.caijie.request.base.BaseUrl;
import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热门搜索关键字
 */
public class GetKeywordRequest extends JsonRequest {

    /**
     * 响应参数：关键字列表，成功时不为 null
     */
    public List<String> repKeywordList;

    public GetKeywordRequest(RequestBase.OnRequestListener l) {
        super(l);
    }

    @Override
    protected String getRequestUrl() {
        return BaseUrl.URL_NEWS_SEARCH_KEYWORD;
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        return new JSONObject();
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        List<String> keywordList = new ArrayList<String>();
        JSONArray keywordArray = rootNode.optJSONArray("keywordlist");
        if (keywordArray != null) {
            for (int i = 0; i < keywordArray.length(); i++) {
                // Unlike the sensitive-word parse, nothing is filtered here: empty strings and
                // repeats are kept, and optString turns a number entry into its text.
                keywordList.add(keywordArray.optString(i));
            }
        }
        repKeywordList = keywordList;
        return true;
    }

    @Override
    protected void handleResponse() {
        // The constructor's listener must implement OnGetKeywordRequestListener, or this cast
        // throws ClassCastException.
        OnGetKeywordRequestListener listener = (OnGetKeywordRequestListener) getRequestListener();
        if (listener != null) {
            listener.onGetKeywordList(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    /**
     * 热门搜索关键字回调
     */
    public interface OnGetKeywordRequestListener extends RequestBase.OnRequestListener {
        void onGetKeywordList(GetKeywordRequest request);
    }
}
