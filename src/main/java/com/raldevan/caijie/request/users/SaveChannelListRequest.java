/*
 * Uploads a user's ordered channel list: the list is copied element by element into a JSON array
 * under channellist alongside userid, and the reply's timestamp is kept in repTime before the
 * listener is called.
 */
package com.raldevan.caijie.request.users;

import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveChannelListRequest extends JsonRequest {
    public interface OnSaveChannelListListener extends RequestBase.OnRequestListener {
        public void onSaveChannelList(SaveChannelListRequest request);
    }

    public List<String> reqChannelList;
    public String reqUserId;

    public long repTime;

    public SaveChannelListRequest(RequestBase.OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/user/saveChannellist";
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jsonObject = new JSONObject();
        try {

            JSONArray jarray = new JSONArray();
            // The order of reqChannelList is kept in the array; reqChannelList must be non-null,
            // and an empty list sends an empty array.
            for (int i = 0; i < reqChannelList.size(); i++) {
                jarray.put(reqChannelList.get(i));
            }
            jsonObject.put("channellist", jarray);
            jsonObject.put("userid", reqUserId);

        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error the body returned is null rather than a partly filled object.
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // A reply without timestamp leaves repTime at 0, yet parsing still reports success.
        this.repTime = rootNode.optLong("timestamp");
        return true;
    }

    @Override
    protected void handleResponse() {
        OnSaveChannelListListener listener = (OnSaveChannelListListener) this
                .getRequestListener();
        if (listener != null) {
            listener.onSaveChannelList(this);
        }
    }
}
