// Stand-in for Weibo SDK 3.x's IWeiboHandler: only its Response callback.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
