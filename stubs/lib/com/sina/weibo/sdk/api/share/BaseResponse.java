// Stand-in for Weibo SDK 3.x's BaseResponse: the Weibo app's answer to a request (errCode 0 = OK).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
}
