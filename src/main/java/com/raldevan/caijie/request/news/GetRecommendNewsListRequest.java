/*
 * Loads two lists for a news detail page, recommended news and related news, keyed by reqNewsId
 * sent as "newsid". parseJsonObject sends each array through the same helper, so both fields are
 * non-null after any parse, and it never reports failure. handleResponse then passes the request
 * to OnGetRecommendNewsListener, which reads the two lists.
 */
package com.raldevan.caijie.request.news;

import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.request.base.BaseUrl;
import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻详情页的精彩推荐与相关新闻列表请求
 */
public class GetRecommendNewsListRequest extends JsonRequest {

    /**
     * 请求参数：新闻ID
     */
    public String reqNewsId;

    /**
     * 响应参数：精彩推荐列表，不会为null
     */
    public List<NewsSimpleInfo> repRecommendNewsList;

    /**
     * 响应参数：相关新闻列表，不会为null
     */
    public List<NewsSimpleInfo> repRelateNewsList;

    public GetRecommendNewsListRequest(RequestBase.OnRequestListener l) {
        super(l);
    }

    @Override
    protected String getRequestUrl() {
        return BaseUrl.URL_NEWS_RECOMMEND_LIST;
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("newsid", reqNewsId);
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        repRecommendNewsList = parseNewsList(rootNode.optJSONArray("recommendlist"));
        // Parsed separately, so a reply with only "recommendlist" still gives an empty related
        // list, not null.
        repRelateNewsList = parseNewsList(rootNode.optJSONArray("relatelist"));
        return true;
    }

    /**
     * A missing array gives an empty list.
     */
    private List<NewsSimpleInfo> parseNewsList(JSONArray newsArray) {
        // A new list on each call, so the two fields never share one list.
        List<NewsSimpleInfo> newsSimpleInfoList = new ArrayList<NewsSimpleInfo>();
        if (newsArray != null) {
            for (int i = 0; i < newsArray.length(); i++) {
                try {
                    // A bad entry is caught and skipped, so the rest of the array still loads: of
                    // three entries with a string in the middle, two items remain.
                    JSONObject newsObject = newsArray.getJSONObject(i);
                    newsSimpleInfoList.add(NewsSimpleInfo.createFromJson(newsObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return newsSimpleInfoList;
    }

    @Override
    protected void handleResponse() {
        // The constructor's listener must implement OnGetRecommendNewsListener, or this cast
        // throws ClassCastException.
        OnGetRecommendNewsListener listener = (OnGetRecommendNewsListener) getRequestListener();
        if (listener != null) {
            listener.onGetRecommendNews(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    public interface OnGetRecommendNewsListener extends RequestBase.OnRequestListener {
        void onGetRecommendNews(GetRecommendNewsListRequest request);
    }
}
