/*
 * Loads the first view of a news item's comments, sending reqNewsId as "newsid". The reply carries
 * a hot list, a first page of newest comments and a total. parseJsonObject fills all three through
 * one shared helper and always returns true. handleResponse then passes the request to
 * OnGetHotCommentListener, whose single callback receives both lists.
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
 * 新闻的热门评论与第一页最新评论请求
 */
public class GetBaseCommentListRequest extends JsonRequest {

    /**
     * 请求参数：新闻ID
     */
    public String reqNewsId;

    /**
     * 响应参数：热门评论列表
     */
    public List<CommentInfo> repHotCommentList;

    /**
     * 响应参数：最新评论列表。The callers keep adding to this same list, so it is always a
     * non-null ArrayList.
     */
    public List<CommentInfo> repNewCommentList;

    /**
     * 响应参数：评论总数
     */
    public int repTotal;

    public GetBaseCommentListRequest(RequestBase.OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return BaseUrl.URL_NEWS_COMMENT_LIST;
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject body = new JSONObject();
        try {
            body.put("newsid", reqNewsId);
        } catch (JSONException e) {
            e.printStackTrace();
            body = null;
        }
        return body;
    }

    @Override
    protected boolean parseJsonObject(JSONObject body) {
        // A missing "total" gives 0, so callers see 0 rather than an error.
        repTotal = body.optInt("total");
        // The two arrays are parsed separately, so a reply with only "newcomment" still gives an
        // empty, non-null hot list.
        repHotCommentList = parseCommentList(body.optJSONArray("hotcomment"));
        repNewCommentList = parseCommentList(body.optJSONArray("newcomment"));
        return true;
    }

    /**
     * A missing array gives an empty list.
     */
    private List<CommentInfo> parseCommentList(JSONArray commentArray) {
        // A fresh ArrayList on each call, so the hot and new lists never share storage, and adding
        // to repNewCommentList never touches the hot list.
        List<CommentInfo> commentList = new ArrayList<CommentInfo>();
        if (commentArray != null) {
            for (int i = 0; i < commentArray.length(); i++) {
                try {
                    // A bad entry is skipped on its own: an array of four where one entry is a
                    // number yields three comments.
                    JSONObject commentNode = commentArray.getJSONObject(i);
                    commentList.add(CommentInfo.createFromJson(commentNode));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return commentList;
    }

    @Override
    protected void handleResponse() {
        // The listener must implement OnGetHotCommentListener, or this cast throws
        // ClassCastException.
        OnGetHotCommentListener listener = (OnGetHotCommentListener) getRequestListener();
        if (listener != null) {
            listener.onGetHotComment(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }

    public interface OnGetHotCommentListener extends RequestBase.OnRequestListener {
        void onGetHotComment(GetBaseCommentListRequest request);
    }
}
