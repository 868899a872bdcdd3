/*
 * Loads a page of the equity list. The caller sets reqNewsId and reqMax, which go out as "newsid"
 * and "max". parseJsonObject fills repLeftCount and repSimpleNewsList from the reply before
 * handleResponse hands this object to the listener. The results are kept in the public rep fields,
 * so the listener reads them from the request it receives. getTextData makes a six-entry canned
 * reply and is not called here.
 */
package com.raldevan.caijie.request.threeboard;

import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻资讯列表请求
 * 
 */
public class GetEquityListRequest extends JsonRequest {

    public String reqNewsId;
    public int reqMax;
    public int repLeftCount;
    public List<NewsSimpleInfo> repSimpleNewsList;

    public GetEquityListRequest(RequestBase.OnRequestListener requestListener) {
        super(requestListener);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/three_board/equity_list";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject body = new JSONObject();
        try {
            body.put("newsid", reqNewsId);
            body.put("max", reqMax);
        } catch (JSONException e) {
            body = null;
            e.printStackTrace();
        }
        return body;
    }

    @Override
    protected boolean parseJsonObject(JSONObject body) {
        try {
            // optInt gives 0 when "leftcount" is missing or not a number. It is stored before the
            // array is read, so it is kept even if parsing later fails.
            repLeftCount = body.optInt("leftcount");
            // getJSONArray throws when "newslist" is missing or not an array, and the catch then
            // returns false. repSimpleNewsList keeps its earlier value because the new list is
            // only made after this line.
            JSONArray array = body.getJSONArray("newslist");
            repSimpleNewsList = new ArrayList<NewsSimpleInfo>();
            // Entries are added in reply order; an element that is not an object throws partway,
            // leaving only the earlier entries in the list and returning false.
            for (int i = 0; i < array.length(); ++i) {
                JSONObject object = array.getJSONObject(i);
                NewsSimpleInfo baseData = NewsSimpleInfo.createFromJson(object);
                repSimpleNewsList.add(baseData);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void handleResponse() {
        // The constructor's listener must implement OnEquityListRequestListener or this cast
        // throws.
        OnEquityListRequestListener listener = (OnEquityListRequestListener) getRequestListener();
        if (listener != null) {
            listener.onGetNewsList(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    protected String getTextData() {
        JSONObject rootObject = new JSONObject();
        try {
            JSONObject header = new JSONObject();
            header.put("code", 0);
            header.put("msg", "success");
            rootObject.put("header", header);

            JSONObject body = new JSONObject();
            JSONObject object;
            JSONArray newsArray = new JSONArray();
            // Six entries for index 0 to 5; index 2, for example, gives newsid "1012", tag "aa2",
            // stockid "23222" and time "10.09 12:42".
            for (int index = 0; index < 6; ++index) {
                object = new JSONObject();
                object.put("newsid", "101" + index);
                object.put("title", "全国股转系统挂牌公司分层方案（征求意见稿）" + index);
                object.put("tag", "aa" + index);
                object.put("stockid", "2322" + index);
                object.put("time", "10.09 12:4" + index);
                object.put("layout", 0);
                object.put("duration", 0);
                newsArray.put(object);
            }
            body.put("list", newsArray);
            rootObject.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
            // Failure yields an empty string rather than null.
            return "";
        }

        return rootObject.toString();
    }

    public interface OnEquityListRequestListener extends RequestBase.OnRequestListener {

        public void onGetNewsList(GetEquityListRequest request);
    }
}
