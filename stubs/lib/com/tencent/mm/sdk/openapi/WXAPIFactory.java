// Stand-in for the old WeChat SDK's WXAPIFactory: makes the IWXAPI (here a stand-in of the WeChat app).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInWXAPI(context, appId);
    }
}
