/*
 * Sends a keyword search for news and turns the reply into a result count, a channel id and a list
 * of NewsSimpleInfo entries. Callers set the req fields, and the request body is built from them.
 * parseJsonObject then fills the rep fields, and handleResponse hands the whole request object to
 * an OnNewsSearchRequestListener. getTextData builds a canned reply of the same shape, with a
 * header carrying code 0 beside a body.
 */
package com.raldevan.caijie.request.news;

import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻搜索请求
 */
public class NewsSearchRequest extends JsonRequest {

    /**
     * 请求参数：搜索关键字
     */
    public String reqKeyword;

    /**
     * 请求参数：新闻ID
     */
    public String reqNewsId;

    /**
     * 请求参数：最大数量
     */
    public int reqMax;

    /**
     * 响应参数：搜索结果总数
     */
    public int repTotal;

    /**
     * 响应参数：栏目ID
     */
    public String repChannelid;

    /**
     * 响应参数：简单的新闻信息列表
     */
    public List<NewsSimpleInfo> repSimpleNewsList;

    public NewsSearchRequest(RequestBase.OnRequestListener l) {
        super(l);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/news/search";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject object = new JSONObject();
        try {
            // Null keyword or news id values are passed to put unchanged; on any JSONException the
            // method returns null instead of a half-built body.
            object.put("keyword", reqKeyword);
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

        // optInt and optString fall back to 0 and "" when a key is missing, so a sparse reply
        // still parses.
        repTotal = rootNode.optInt("total");
        repChannelid = rootNode.optString("channelid");

        // A missing or non-array "newslist" gives null here, which leaves an empty list rather
        // than a null one.
        JSONArray newsArray = rootNode.optJSONArray("newslist");
        List<NewsSimpleInfo> newsSimpleInfoList = new ArrayList<NewsSimpleInfo>();
        if (newsArray != null) {
            for (int i = 0; i < newsArray.length(); i++) {
                // Each entry is parsed in its own try, so a malformed element is logged and
                // skipped while the rest are still added; the method reports success regardless.
                try {
                    JSONObject newsObject = newsArray.getJSONObject(i);
                    NewsSimpleInfo newsSimpleInfo = NewsSimpleInfo.createFromJson(newsObject);
                    newsSimpleInfoList.add(newsSimpleInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        repSimpleNewsList = newsSimpleInfoList;
        return true;
    }

    @Override
    protected void handleResponse() {
        // The listener must implement OnNewsSearchRequestListener or this cast throws
        // ClassCastException; a null listener is skipped.
        OnNewsSearchRequestListener listener = (OnNewsSearchRequestListener) getRequestListener();
        if (listener != null) {
            listener.onGetSearchNewsList(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    /**
     * Produces six entries: string concatenation gives news ids "1000" to "1005", tags "aa0" to
     * "aa5", and layout values cycling 0, 1, 2, 0, 1, 2. Returns "" if building the JSON fails.
     */
    protected String getTextData() {
        JSONObject root = new JSONObject();

        try {
            JSONObject headObject = new JSONObject();
            headObject.put("code", 0);
            headObject.put("msg", "success");
            root.put("header", headObject);

            JSONObject bodyObject = new JSONObject();

            JSONArray newsArray = new JSONArray();
            for (int i = 0; i < 6; i++) {

                JSONObject newsObject = new JSONObject();
                newsObject.put("newsid", "100" + i);
                newsObject.put("title", "100" + i);

                JSONArray listArray = new JSONArray();
                listArray.put("http://img5.imgtn.bdimg.com/it/u=1290712450,684327361&fm=21&gp=0.jpg");
                listArray.put("http://img3.3lian.com/2013/c2/36/47.jpg");
                listArray.put("http://img15.3lian.com/2015/f2/107/d/62.jpg");
                newsObject.put("list", listArray);
                newsObject.put("tag", "aa" + i);
                newsObject.put("stockid", "120" + i);
                newsObject.put("time", "10-09 12:4" + i);
                newsObject.put("layout", i % 3);
                newsObject.put("duration", 100);
                newsArray.put(newsObject);
            }
            bodyObject.put("newslist", newsArray);
            // total is fixed at 6 to match the number of entries built by the loop.
            bodyObject.put("total", 6);
            bodyObject.put("channelid", "1002");

            root.put("body", bodyObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return root.toString();
    }


    public interface OnNewsSearchRequestListener extends RequestBase.OnRequestListener {
        void onGetSearchNewsList(NewsSearchRequest request);
    }
}
