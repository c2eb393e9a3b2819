// Stand-in for the Weibo SDK (not served by any registry): a Weibo share of text, a web page and an image.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public BaseMediaObject mediaObject;
    public ImageObject imageObject;
}
