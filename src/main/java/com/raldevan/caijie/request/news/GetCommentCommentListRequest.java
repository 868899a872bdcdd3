/*
 * Fetches the replies to one comment, sending the news id and the replied-to comment id.
 * parseJsonObject turns "commentlist" into CommentInfo objects and never reports failure.
 * handleResponse gives the request to OnGetCommentCommentListListener, which reads repCommentList.
 */
package com.raldevan.caijie.request.news;

import com.raldevan.caijie.bean.CommentInfo;
import com.raldevan.caijie.request.base.BaseUrl;
import com.raldevan.caijie.request.base.JsonRequest;
import com.raldevan.caijie.request.base.RequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条评论的回复列表请求（按时间从旧到新）
 */
public class GetCommentCommentListRequest extends JsonRequest {

    public String reqNewsId;//新闻id
    public String reqCommentId;//被回复的评论id

    /**
     * 响应参数：回复列表，不会为null
     */
    public List<CommentInfo> repCommentList;

    public GetCommentCommentListRequest(RequestBase.OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return BaseUrl.URL_COMMENT_COMMENT_LIST;
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject body = new JSONObject();
        try {
            body.put("newsid", reqNewsId);
            // Both ids go in the same body. A null id is dropped from the body by org.json's put
            // rather than sent as null.
            body.put("commentid", reqCommentId);
        } catch (JSONException e) {
            e.printStackTrace();
            body = null;
        }
        return body;
    }

    @Override
    protected boolean parseJsonObject(JSONObject body) {
        // A missing array gives an empty list.
        JSONArray commentArray = body.optJSONArray("commentlist");
        // Entries are added in the array's order, so the caller sees them in the order the server
        // sent.
        List<CommentInfo> commentList = new ArrayList<CommentInfo>();
        if (commentArray != null) {
            for (int i = 0; i < commentArray.length(); i++) {
                try {
                    JSONObject commentNode = commentArray.getJSONObject(i);
                    // A bad entry is caught and skipped, so with five entries of which one is a
                    // string, the list holds four.
                    commentList.add(CommentInfo.createFromJson(commentNode));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Assigned once the loop ends, so the field switches from the old list to the new one in a
        // single step.
        repCommentList = commentList;
        return true;
    }

    @Override
    protected void handleResponse() {
        // The listener must implement OnGetCommentCommentListListener, or this cast throws
        // ClassCastException.
        OnGetCommentCommentListListener listener = (OnGetCommentCommentListListener) getRequestListener();
        if (listener != null) {
            listener.onGetCommentCommentList(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    public interface OnGetCommentCommentListListener extends RequestBase.OnRequestListener {
        void onGetCommentCommentList(GetCommentCommentListRequest request);
    }
}
