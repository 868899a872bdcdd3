// Stand-in for Weibo SDK 3.x's WeiboMultiMessage: a post made of a text and a media object.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public WebpageObject mediaObject;
}
