package com.telvolio.webapp.modes;

/**
 * Share content: title, text, image (URL or local path) and target URL.
 */
public class ShareItem {

    public String title;
    public String content;
    public String imageurl;
    public String targetUrl;

    public ShareItem(String title, String content, String imageurl, String targetUrl) {
        this.title = title;
        this.content = content;
        this.imageurl = imageurl;
        this.targetUrl = targetUrl;
    }
}
