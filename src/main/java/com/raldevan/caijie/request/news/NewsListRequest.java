/*
 * Fetches one page of a channel's news list relative to an anchor item. The channel, anchor and
 * max fields become the JSON body. From the reply, leftcount goes into repLeftCount and each entry
 * of the newslist array becomes a NewsSimpleInfo in repSimpleNewsList. handleResponse then passes
 * the request to an OnNewsListRequestListener.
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
 * 频道新闻列表
 */
public class NewsListRequest extends JsonRequest {

    /**
     * 请求参数：频道ID
     */
    public String reqChannelId;

    /**
     * 请求参数：锚点新闻ID，"" 表示最新
     */
    public String reqNewsId;

    /**
     * 请求参数：正数取锚点之后较新的，负数取锚点之前较旧的
     */
    public int reqMax;

    /**
     * 响应参数：比锚点新但未返回的条数
     */
    public int repLeftCount;

    /**
     * 响应参数：新闻列表
     */
    public List<NewsSimpleInfo> repSimpleNewsList;

    public NewsListRequest(RequestBase.OnRequestListener l) {
        super(l);
    }

    @Override
    protected String getRequestUrl() {
        return BaseUrl.URL_NEWS_LIST;
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("channelid", reqChannelId);
            object.put("newsid", reqNewsId);
            object.put("max", reqMax);
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        try {
            // leftcount is optional and defaults to 0. newslist is required: getJSONArray throws
            // when it is missing, and the parse then fails.
            repLeftCount = rootNode.optInt("leftcount");
            JSONArray newsArray = rootNode.getJSONArray("newslist");
            // Items are collected in a local list that is assigned only after every entry has
            // parsed, so a failure partway leaves repSimpleNewsList as it was. repLeftCount,
            // however, has already been updated by that point.
            List<NewsSimpleInfo> newsList = new ArrayList<NewsSimpleInfo>();
            for (int i = 0; i < newsArray.length(); i++) {
                JSONObject newsObject = newsArray.getJSONObject(i);
                // Every element must be a JSON object. A single non-object element throws and
                // fails the whole page.
                newsList.add(NewsSimpleInfo.createFromJson(newsObject));
            }
            repSimpleNewsList = newsList;
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException. The stack trace is printed and the reply is reported
        // as unparsable.
        return false;
    }

    @Override
    protected void handleResponse() {
        // The cast narrows the stored listener to this request's callback type. When no listener
        // is set, the result is dropped.
        OnNewsListRequestListener listener = (OnNewsListRequestListener) getRequestListener();
        if (listener != null) {
            listener.onGetNewsList(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    /**
     * 频道新闻列表回调
     */
    public interface OnNewsListRequestListener extends RequestBase.OnRequestListener {
        void onGetNewsList(NewsListRequest request);
    }
}
