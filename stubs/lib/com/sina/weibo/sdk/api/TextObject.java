// Stand-in for Weibo SDK 3.x's TextObject: the text of a Weibo post.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
