/*
 * Fetches the user's subscribed news as JsonRequest hooks: generateRequestBodyObject turns
 * reqUserId, reqNewsId and reqMax into the body for the subscrib/news path. parseJsonObject fills
 * repLeftCount and repSimpleNewsList from a reply body. handleResponse hands the whole request
 * object to the listener, so callers read the rep fields from it. getTextData builds a canned
 * header-and-body reply with six items for testing.
 */
package com.raldevan.caijie.request.users;

import com.raldevan.caijie.bean.NewsSimpleInfo;
import com.raldevan.caijie.request.base.JsonRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMySubscribNewsRequest extends JsonRequest {
    /**
     * 请求
     */
    public String reqNewsId;
    public String reqUserId;
    /**
     * Sent unchanged as the "max" body field; if it is never set it goes out as 0.
     */
    public int reqMax;

    /**
     * 返回
     */
    public int repLeftCount;
    /**
     * Stays null until a reply with a "newslist" array is parsed, and each such parse builds a new
     * list.
     */
    public List<NewsSimpleInfo> repSimpleNewsList;

    public GetMySubscribNewsRequest(OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/subscrib/news";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jsonRequest = new JSONObject();
        try {
            // With the org.json library, putting a null value removes the key, so a null reqUserId
            // or reqNewsId leaves that field out of the body.
            jsonRequest.put("userid", reqUserId);
            jsonRequest.put("newsid", reqNewsId);
            jsonRequest.put("max", reqMax);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a put failure the method returns null rather than a partly filled object.
            jsonRequest = null;
        }
        return jsonRequest;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        try {
            // optInt gives 0 when "leftcount" is missing or cannot be read as a number.
            repLeftCount = rootNode.optInt("leftcount");
            // getJSONArray throws when "newslist" is missing or is not an array, so the parse
            // fails; repLeftCount has already been set by then.
            JSONArray newSList = rootNode.getJSONArray("newslist");
            repSimpleNewsList = new ArrayList<NewsSimpleInfo>();
            for (int i = 0; i < newSList.length(); i++) {
                JSONObject newsObject = newSList.getJSONObject(i);
                // An element that is not an object throws and ends the parse, which leaves the
                // list only partly filled.
                NewsSimpleInfo newsInfo = NewsSimpleInfo.createFromJson(newsObject);
                repSimpleNewsList.add(newsInfo);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    protected void handleResponse() {
        // The listener returned by getRequestListener must implement
        // OnGetMySubscribNewsRequestListener, otherwise this cast throws ClassCastException.
        OnGetMySubscribNewsRequestListener listener =
                (OnGetMySubscribNewsRequestListener) getRequestListener();
        if (null != listener) {
            listener.onGetMySubscribNews(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    protected String getTextData() {
        // 构造测试用的JSon
        JSONObject jsonRootObject = new JSONObject();
        try {
            // 报文头
            JSONObject jsonHeader = new JSONObject();
            jsonHeader.put("code", 0);
            jsonHeader.put("msg", "success");
            jsonRootObject.put("header", jsonHeader);
            // 报文体
            JSONObject jsonBody = new JSONObject();

            JSONArray jsonList = new JSONArray();
            // Builds six items; for i = 2, newsid and title become "1002", time becomes "10.09
            // 12:42" and layout is 2 % 3 = 2, so layouts cycle through 0, 1, 2.
            for (int i = 0; i < 6; i++) {
                JSONObject jsonListObject = new JSONObject();
                jsonListObject.put("newsid", "100" + i); // 文章ID
                jsonListObject.put("title", "100" + i); // 文章标题
                // 图标，有几张图片就有几个数组元素
                JSONArray jsonPicArray = new JSONArray();
                jsonPicArray.put("http://img5.imgtn.bdimg.com/it/u=1290712450,684327361&fm=21&gp=0.jpg");
                jsonPicArray.put("http://img3.3lian.com/2013/c2/36/47.jpg");
                jsonPicArray.put("http://img15.3lian.com/2015/f2/107/d/62.jpg");
                jsonListObject.put("list", jsonPicArray);
                jsonListObject.put("tag", "aa" + i); // 标签
                jsonListObject.put("stockid", "120" + i); // 股票代码
                jsonListObject.put("time", "10.09 12:4" + i); // 时间
                jsonListObject.put("layout", i%3); // 版式
                jsonListObject.put("duration", 100); // 视频时长
                jsonList.put(jsonListObject);
            }
            jsonBody.put("list", jsonList);

            jsonRootObject.put("body", jsonBody);
        } catch (JSONException e) {
            e.printStackTrace();

            // Any put failure yields an empty string instead of JSON.
            return "";
        }
        return jsonRootObject.toString();
    }

    /**
     * 接口：获取我订阅的文章列表请求回调
     */
    public interface OnGetMySubscribNewsRequestListener extends OnRequestListener {
        public void onGetMySubscribNews(GetMySubscribNewsRequest requst);
    }
}
