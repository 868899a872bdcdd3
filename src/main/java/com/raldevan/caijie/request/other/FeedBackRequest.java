/*
 * Submits a user's feedback text with their user id. It reads nothing from the reply and only
 * notifies an OnFeedBackListener once the response has been handled.
 */
package com.raldevan.caijie.request.other;

import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackRequest extends JsonRequest {

    public String reqUserId;
    public String reqFeedback;

    public FeedBackRequest(RequestBase.OnRequestListener l) {
        super(l);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/setting/feedback";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        // On a JSONException the body becomes null instead of a partial object.
        JSONObject object = new JSONObject();
        try {
            object.put("userid", reqUserId);
            object.put("feedback", reqFeedback);
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {

        // Nothing is read from the reply, so any response that reaches this method counts as
        // success.
        return true;
    }

    @Override
    protected void handleResponse() {
        // The listener given to the constructor must implement OnFeedBackListener, otherwise this
        // cast throws ClassCastException; null is skipped.
        OnFeedBackListener listener = (OnFeedBackListener) getRequestListener();
        if (listener != null) {
            listener.onFeedBack(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }


    public interface OnFeedBackListener extends RequestBase.OnRequestListener {
        void onFeedBack(FeedBackRequest request);
    }
}
