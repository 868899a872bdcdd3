// Stand-in for Weibo SDK 3.x's SendMultiMessageToWeiboRequest: a request to post a multi message.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;
}
