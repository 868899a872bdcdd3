// Stand-in for the old WeChat SDK's WXMediaMessage: the shared message around one media object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public interface IMediaObject {
    }

    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
