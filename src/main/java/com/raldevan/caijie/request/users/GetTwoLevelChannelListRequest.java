/*
 * Fetches the channels below reqChannelId. The body carries channelid, and the reply's
 * "channellist" array becomes ChannelInfo objects in repCatalogList. handleResponse then passes
 * the request to OnGetTwoLevelChannelListListener. getTextData assembles a canned reply of
 * fourteen catalog entries for testing.
 */
package com.raldevan.caijie.request.users;

import com.raldevan.caijie.bean.ChannelInfo;
import com.raldevan.caijie.request.base.JsonRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTwoLevelChannelListRequest extends JsonRequest {
    /**
     * 请求
     */
    public String reqChannelId;

    /**
     * 返回
     */
    public List<ChannelInfo> repCatalogList;

    public GetTwoLevelChannelListRequest(OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/subscrib/two_levels";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jsonRequest = new JSONObject();
        try {
            // A null reqChannelId removes the key, so the body is then empty.
            jsonRequest.put("channelid", reqChannelId);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonRequest = null;
        }
        return jsonRequest;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        try {
            // If "channellist" is missing or is not an array this throws, and the method returns
            // false from the fall-through below.
            JSONArray catalogList = rootNode.getJSONArray("channellist");
            repCatalogList = new ArrayList<ChannelInfo>();
            for (int i = 0; i < catalogList.length(); i++) {
                JSONObject catalogObject = catalogList.getJSONObject(i);
                // Every entry is built with false as the second argument to createFromJson.
                ChannelInfo catalog = ChannelInfo.createFromJson(catalogObject, false);
                repCatalogList.add(catalog);
            }
            return true;
        } catch (JSONException e1) {
            // No return here; control falls to the final return false.
            e1.printStackTrace();
        }
        return false;
    }

    @Override
    protected void handleResponse() {
        OnGetTwoLevelChannelListListener listener =
                (OnGetTwoLevelChannelListListener) getRequestListener();
        if (null != listener) {
            listener.onGetTwoLevelChannelList(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    protected String getTextData() {
        // Holds seven titles; the first two loops cover indexes 0–2 and 3–6, and the third loop
        // covers all seven.
        String[] titles = new String[] { "推荐a", "热点b", "时尚c", "科技d", "体育e", "军事f", "娱乐g", };
        // 把数组转换为JSon
        JSONObject jsonRootObject = new JSONObject();
        try {
            // 报文头
            JSONObject jsonHeader = new JSONObject();
            jsonHeader.put("code", 0);
            jsonHeader.put("msg", "success");
            jsonRootObject.put("header", jsonHeader);
            // 报文体
            JSONObject jsonBody = new JSONObject();

            JSONArray jsonCatalog = new JSONArray();
            // Three entries marked fixed = 1, with itemids "1000" to "1002" and the titles at
            // indexes 0–2.
            for (int i = 0; i < 3; i++) {
                JSONObject jsonCatalogObject = new JSONObject();
                jsonCatalogObject.put("itemid", "100" + i);
                jsonCatalogObject.put("item", titles[i]);
                jsonCatalogObject.put("fixed", 1);
                jsonCatalogObject.put("summary", "sumary,aaa,bbb " + i);
                jsonCatalogObject.put("type", 0);
                jsonCatalog.put(jsonCatalogObject);
            }
            // Four entries with fixed = 0; titles[i + 3] reaches titles[6] when i = 3. A count
            // above 4 would throw ArrayIndexOutOfBoundsException, which this catch does not
            // handle.
            for (int i = 0; i < 4; i++) {
                JSONObject jsonCatalogObject = new JSONObject();
                jsonCatalogObject.put("itemid", "101" + i);
                jsonCatalogObject.put("item", titles[i + 3]);
                jsonCatalogObject.put("fixed", 0);
                jsonCatalogObject.put("summary", "sumary,aaa,bbb " + i);
                jsonCatalogObject.put("type", 0);
                jsonCatalog.put(jsonCatalogObject);
            }
            // Seven entries such as item "推荐a0" with itemid "1020"; unlike the entries above, they
            // carry no "type" key.
            for (int i = 0; i < 7; i++) {
                JSONObject jsonCatalogObject = new JSONObject();
                jsonCatalogObject.put("itemid", "102" + i);
                jsonCatalogObject.put("item", titles[i] + i);
                jsonCatalogObject.put("fixed", 0);
                jsonCatalogObject.put("summary", "sumary,aaa,bbb " + i);
                jsonCatalog.put(jsonCatalogObject);
            }
            // Holds 3 + 4 + 7 = 14 entries in total.
            jsonBody.put("cataloglist", jsonCatalog);

            jsonRootObject.put("body", jsonBody);
        } catch (JSONException e) {
            e.printStackTrace();

            return "";
        }
        return jsonRootObject.toString();
    }

    /**
     * 接口：获取二级频道列表请求回调
     */
    public interface OnGetTwoLevelChannelListListener extends OnRequestListener {
        public void onGetTwoLevelChannelList(GetTwoLevelChannelListRequest requst);
    }
}
