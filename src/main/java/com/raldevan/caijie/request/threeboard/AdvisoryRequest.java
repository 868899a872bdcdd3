/*
 * Submits a three-board advisory form. The caller fills the eight public req fields, and the
 * JsonRequest base uses the overridden hooks to get the URL and the body. After a reply,
 * handleResponse passes this same object to the listener. Nothing is read from the reply body, so
 * parseJsonObject reports success for any body.
 */
package com.raldevan.caijie.request.threeboard;

import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新三板咨询提交请求
 * 
 */
public class AdvisoryRequest extends JsonRequest {

    public String reqPhone;
    public String reqCname;
    public String reqContact;
    public String reqPosition;
    public String reqOther;
    public String reqRequirements;
    public String reqCinfo;
    public String reqNeed;

    public AdvisoryRequest(RequestBase.OnRequestListener requestListener) {
        super(requestListener);
    }

    @Override
    protected String getRequestUrl() {
        return "/api/v1/three_board/advisory";
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        // Each req field maps to one body key; org.json leaves out a key whose value is null
        // instead of sending it as null.
        JSONObject body = new JSONObject();
        try {
            body.put("phone", reqPhone);
            body.put("cname", reqCname);
            body.put("contact", reqContact);
            body.put("position", reqPosition);
            body.put("other", reqOther);
            body.put("requirements", reqRequirements);
            body.put("cinfo", reqCinfo);
            body.put("need", reqNeed);

        } catch (JSONException e) {
            // A null result, not a half-filled object, is what comes back when the body could not
            // be built.
            body = null;
            e.printStackTrace();
        }
        return body;
    }

    @Override
    protected boolean parseJsonObject(JSONObject body) {

        return true;
    }

    @Override
    protected void handleResponse() {
        // The listener given to the constructor must implement OnAdvisoryListener, or this cast
        // throws ClassCastException.
        OnAdvisoryListener listener = (OnAdvisoryListener) getRequestListener();
        if (listener != null) {
            listener.onAdvisory(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    public interface OnAdvisoryListener extends RequestBase.OnRequestListener {

        public void onAdvisory(AdvisoryRequest request);
    }
}
