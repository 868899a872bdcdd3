/*
 * Changes one channel subscription for a user: the channel id, the opt value and the user id form
 * the body, and the reply's time field is stored in repTime before the listener is told.
 */
package com.raldevan.caijie.request.users;

import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class SetMySubscribRequest extends JsonRequest {
    public interface OnSetMySubscribListener extends RequestBase.OnRequestListener {
        public void onSetMySubscrib(SetMySubscribRequest request);
    }

    public String reqUserId;
    public String reqChannelId;
    public int reqOpt;

    public long repTime;

    public SetMySubscribRequest(RequestBase.OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/subscrib/change";
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channelid", reqChannelId);
            // reqOpt is sent as a JSON number, and the int default 0 goes out if the caller never
            // sets it.
            jsonObject.put("opt", reqOpt);
            jsonObject.put("userid", reqUserId);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // This reply is read from the key time, unlike the timestamp key read by the channel-list
        // request; a missing key yields 0.
        this.repTime = rootNode.optLong("time");
        return true;
    }

    @Override
    protected void handleResponse() {
        OnSetMySubscribListener listener = (OnSetMySubscribListener) this
                .getRequestListener();
        if (listener != null) {
            listener.onSetMySubscrib(this);
        }
    }
}
