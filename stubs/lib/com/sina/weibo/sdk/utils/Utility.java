// Stand-in for Weibo SDK 3.x's Utility: only generateGUID, a fresh id for a shared object.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
