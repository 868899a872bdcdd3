/*
 * Sends a comment on a news item to the server: the caller fills the three req fields, the base
 * JsonRequest uses the URL and body built here, then parseJsonObject stores the reply and
 * handleResponse hands the filled-in request back to the listener.
 */
package com.raldevan.caijie.request.users;

import android.util.Base64;

import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class RoadShowCommentRequest extends JsonRequest {
    public interface OnRoadShowCommentListener extends RequestBase.OnRequestListener {
        public void onRoadShowComment(RoadShowCommentRequest request);
    }

    public String reqUserId;
    public String reqNewsId;
    public String reqContent;

    public int repResult;
    public String repCommentid;

    public RoadShowCommentRequest(RequestBase.OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/auth/send_comment";
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", reqUserId);
            jsonObject.put("newsid", reqNewsId);
            // The text is Base64-encoded with DEFAULT flags, which wrap long output and end it
            // with a newline; a null reqContent throws NullPointerException here, which the
            // JSONException catch does not stop.
            String contentBase64 = Base64.encodeToString(reqContent.getBytes(),
                    Base64.DEFAULT);
            jsonObject.put("content", contentBase64);

        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // optInt and optString give 0 and an empty string when a key is absent, and parsing always
        // reports success.
        this.repResult = rootNode.optInt("result");
        this.repCommentid = rootNode.optString("commentid");
        return true;
    }

    @Override
    protected void handleResponse() {
        // The listener given to the constructor must implement OnRoadShowCommentListener, or this
        // cast throws.
        OnRoadShowCommentListener listener = (OnRoadShowCommentListener) this
                .getRequestListener();
        if (listener != null) {
            listener.onRoadShowComment(this);
        }
    }
}
