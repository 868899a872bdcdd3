/*
 * Downloads the sensitive-word list with an empty request body. parseJsonObject turns the "words"
 * array into a set that is never null once parsing has run. The listener receives the request
 * itself and reads repWordsList from it.
 */
package com.raldevan.caijie.request.config;

import com.raldevan.caijie.request.base.BaseUrl;
import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取敏感词
 */
public class GetSensitiveWordsRequest extends JsonRequest {

    /**
     * 响应参数：敏感词集合，成功时不为 null
     */
    public Set<String> repWordsList;

    public GetSensitiveWordsRequest(RequestBase.OnRequestListener l) {
        super(l);
    }

    @Override
    protected String getRequestUrl() {
        return BaseUrl.URL_SENSITIVE_WORDS;
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        return new JSONObject();
    }

    @Override
    protected boolean parseJsonObject(JSONObject rootNode) {
        // A missing "words" array gives an empty set.
        Set<String> words = new HashSet<String>();
        JSONArray wordArray = rootNode.optJSONArray("words");
        if (wordArray != null) {
            for (int i = 0; i < wordArray.length(); i++) {
                // optString turns a number entry into its text, so such entries are kept as words,
                // and an unreadable index gives "", which the check below skips.
                String word = wordArray.optString(i);
                // The words are matched with contains(), so an empty one would match every text.
                if (!word.isEmpty()) {
                    // The HashSet drops repeated words and keeps no order, so callers cannot rely
                    // on the order the server sent.
                    words.add(word);
                }
            }
        }
        repWordsList = words;
        return true;
    }

    @Override
    protected void handleResponse() {
        // The listener passed to the constructor must implement OnGetSensitiveWordsListener, or
        // this cast throws ClassCastException.
        OnGetSensitiveWordsListener listener = (OnGetSensitiveWordsListener) getRequestListener();
        if (listener != null) {
            listener.onGetSensitiveWords(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    /**
     * 获取敏感词回调
     */
    public interface OnGetSensitiveWordsListener extends RequestBase.OnRequestListener {
        void onGetSensitiveWords(GetSensitiveWordsRequest request);
    }
}
