// Stand-in for Weibo SDK 3.x's WebpageObject: a web page card attached to a Weibo post.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;
    private Bitmap mThumbImage;

    public void setThumbImage(Bitmap bitmap) {
        mThumbImage = bitmap;
    }
}
