/*
 * Sends a praise request carrying user, news and comment ids, stores the reply's result and hands
 * the request back to the listener.
 */
package com.raldevan.caijie.request.users;

import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPraiseRequest extends JsonRequest {
    public static int IS_PRAISE = 1;
    public interface OnUserPraiseListener extends RequestBase.OnRequestListener {
        public void onUserPraise(UserPraiseRequest request);
    }

    public String reqUserId;
    public String reqNewsId;
    public String reqCommentId;

    public int repResult;

    public UserPraiseRequest(RequestBase.OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/auth/praise";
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
            // A null id makes JSONObject.put remove the key, so the body then lacks that field
            // instead of holding a null.
            jsonObject.put("commentid", reqCommentId);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // Parsing always succeeds; an absent result leaves repResult at 0.
        this.repResult = rootNode.optInt("result");
        return true;
    }

    @Override
    protected void handleResponse() {
        // The listener given to the constructor must implement OnUserPraiseListener, or this cast
        // throws.
        OnUserPraiseListener listener = (OnUserPraiseListener) this
                .getRequestListener();
        if (listener != null) {
            listener.onUserPraise(this);
        }
    }
}
