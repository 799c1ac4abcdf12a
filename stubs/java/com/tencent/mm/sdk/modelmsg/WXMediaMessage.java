/* Stand-in for the WeChat SDK (served by no registry): only what the game calls. */
package com.tencent.mm.sdk.modelmsg;

import java.io.Serializable;

/** A shared message: its texts, a thumbnail and what it carries. */
public class WXMediaMessage implements Serializable {

    /** What a message carries: text, image or web page. */
    public interface IMediaObject extends Serializable {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
