/*
 * Pages through the newest comments of one news item. The request names the news, an anchor
 * comment and a signed count, and the reply gives one page of comments plus the total.
 * parseJsonObject builds the page before it reads the total. handleResponse passes the request to
 * OnGetAllCommentListener.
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
 * 新闻的更多最新评论请求
 */
public class GetAllCommentListRequest extends JsonRequest {

    public String reqNewsId;//新闻id
    public String reqCommentId;//评论id
    // 负数，评论ID之后若干个评论
    // 正数，评论ID之前若干个评论
    public int reqMaxCount;

    /**
     * Set only on a successful parse, so it stays null until then.
     */
    public List<CommentInfo> repNewCommentList;//评论列表
    public int repTotal;//评论总数

    public interface OnGetAllCommentListener extends RequestBase.OnRequestListener {
        public void onGetAllComment(GetAllCommentListRequest request);
    }

    public GetAllCommentListRequest(RequestBase.OnRequestListener listener) {
        super(listener);
    }

    @Override
    protected String getRequestUrl() {
        return BaseUrl.URL_NEWS_ALL_COMMENT_LIST;
    }

    @Override
    protected JSONObject generateRequestBodyObject() {
        JSONObject body = new JSONObject();
        try {
            body.put("newsid", reqNewsId);
            body.put("commentid", reqCommentId);
            // Sent unchanged with its sign. The count is not checked or clamped here, so 0 or a
            // very large value reaches the server as given.
            body.put("max", reqMaxCount);
        } catch (JSONException e) {
            e.printStackTrace();
            body = null;
        }
        return body;
    }

    @Override
    protected boolean parseJsonObject(JSONObject body) {
        try {
            // A reply without the "newcomment" array fails, so a successful reply always leaves a
            // non-null list.
            JSONArray newcommentListNode = body.getJSONArray("newcomment");
            List<CommentInfo> commentList = new ArrayList<CommentInfo>();
            for (int i = 0; i < newcommentListNode.length(); i++) {
                // An entry that is not an object throws here and fails the whole page.
                // GetBaseCommentListRequest instead skips such entries one by one.
                JSONObject newcommentNode = newcommentListNode.getJSONObject(i);
                commentList.add(CommentInfo.createFromJson(newcommentNode));
            }
            repNewCommentList = commentList;
            // Read only after the list succeeded, so a failed reply leaves repTotal at its earlier
            // value. A missing "total" gives 0.
            repTotal = body.optInt("total");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void handleResponse() {
        // The constructor's listener must implement OnGetAllCommentListener, or this cast throws
        // ClassCastException.
        OnGetAllCommentListener lsn = (OnGetAllCommentListener) getRequestListener();
        if (lsn != null) {
            lsn.onGetAllComment(this);
        }
    }

    @Override
    protected String generateTestResponse() {
        return null;
    }
}
