/*
 * Requests a page of notices for the logged-in user. Alongside reqNewsId and reqMax, the body
 * carries the integer reqUserstock and the user id from CJApplication. parseJsonObject stores the
 * remaining count and the parsed entries in the rep fields, and handleResponse passes this request
 * to the listener to read them. getTextData builds a six-entry sample reply and is not called by
 * this class.
 */
package com.raldevan.caijie.request.threeboard;

import com.raldevan.caijie.CJApplication;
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
public class GetNoticeListRequest extends JsonRequest {

    public int reqUserstock;
    public String reqNewsId;
    public int reqMax;
    public int repLeftCount;
    public List<NewsSimpleInfo> repSimpleNewsList;

    public GetNoticeListRequest(RequestBase.OnRequestListener requestListener) {
        super(requestListener);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/three_board/notice_list";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject body = new JSONObject();
        try {
            // The user id is read each time the body is built and is not kept on the request, so
            // it follows the login state at that moment.
            body.put("userid", CJApplication.getLoginUserId());
            body.put("userstock", reqUserstock);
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
            // A missing or non-numeric "leftcount" becomes 0. It is assigned before the array
            // lookup, so it stays set even when the method returns false.
            repLeftCount = body.optInt("leftcount");
            // A missing or non-array "newslist" throws, which leads to the false return. The old
            // repSimpleNewsList stays in place because the replacement is only created after this
            // call.
            JSONArray array = body.getJSONArray("newslist");
            repSimpleNewsList = new ArrayList<NewsSimpleInfo>();
            // Order follows the reply array; a non-object element stops the loop with a partly
            // filled list and a false result.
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
        // Requires a listener implementing OnNoticeListRequestListener, or the cast throws.
        OnNoticeListRequestListener listener = (OnNoticeListRequestListener) getRequestListener();
        if (listener != null) {
            listener.onGetNoticeList(this);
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
            // Produces entries for index 0 to 5; index 4, for example, has newsid "1014", tag
            // "aa4" and time "10.09 12:44".
            for (int index = 0; index < 6; ++index) {
                object = new JSONObject();
                object.put("newsid", "101" + index);
                object.put("title", "正全股份：职工代表离职公告" + index);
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
            // An empty string, not null, signals that the sample could not be built.
            return "";
        }

        return rootObject.toString();
    }

    public interface OnNoticeListRequestListener extends RequestBase.OnRequestListener {

        public void onGetNoticeList(GetNoticeListRequest request);
    }
}
