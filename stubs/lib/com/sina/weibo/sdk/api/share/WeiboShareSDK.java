// Stand-in for Weibo SDK 3.x's WeiboShareSDK: makes the IWeiboShareAPI (here a stand-in of the Weibo app).
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new StandInWeiboShareAPI();
    }
}
