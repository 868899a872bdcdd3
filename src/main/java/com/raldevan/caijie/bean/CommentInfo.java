/*
 * Represents one comment, built either from a server JSON object or locally from the logged-in
 * user's profile held by CJApplication. On the JSON path the comment text arrives Base64-encoded
 * and is decoded here. On the local path the id and text come from the caller and the counters
 * start at zero.
 */
package com.raldevan.caijie.bean;

import android.util.Base64;

import com.raldevan.caijie.CJApplication;

import java.io.Serializable;

import org.json.JSONObject;

public class CommentInfo implements Serializable{

    private static final long serialVersionUID = 5682012915427719765L;
    
    public String commentId;
    public String content;
    public String name;
    public String time;
    public String header;
    public String userId;
    public int replyNum;
    public int praiseNum;
    public int ispraise;
    public static CommentInfo createFromJson(JSONObject json) {
        CommentInfo info = new CommentInfo();
        info.commentId = json.optString("fCommentId");
        info.name = json.optString("fNickname");
        info.header =json.optString("fAvatar");
        String encodedText = json.optString("fText");
        // Decodes the Base64 fText into bytes and builds the string with the platform default
        // charset; malformed Base64 makes Base64.decode throw IllegalArgumentException.
        info.content = new String(Base64.decode(encodedText, Base64.DEFAULT));
        info.time = json.optString("fCreationDate");
        info.replyNum = json.optInt("replaynum");
        info.praiseNum = json.optInt("praisenum");
        info.ispraise=json.optInt("ispraise");
        info.userId = json.optString("fCreatorId");
        return info;
    }
    
    public static CommentInfo createSelfComment(String id, String content) {
        CommentInfo info = new CommentInfo();
        info.commentId = id;
        info.name = CJApplication.getLoginNickName();
        info.header = CJApplication.getLoginUserCover();
        info.content = content;
        // Unlike server comments, whose time is the raw fCreationDate string, a local comment
        // stores the current epoch milliseconds as decimal text.
        info.time = System.currentTimeMillis() + "";
        info.replyNum = 0;
        info.praiseNum = 0;
        info.ispraise=0;
        info.userId = CJApplication.getLoginUserId();
        return info;
    }
    
}
