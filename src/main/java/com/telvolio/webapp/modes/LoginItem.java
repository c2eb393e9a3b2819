package com.telvolio.webapp.modes;

/**
 * Login request from the page: platform (QQ, WEIXIN or SINA), forward URL and/or JS callback.
 */
public class LoginItem {

    public String platform;
    public String forwardurl;
    public String callbackMethod;

    public LoginItem(String platform, String forwardurl, String callbackMethod) {
        this.platform = platform;
        this.forwardurl = forwardurl;
        this.callbackMethod = callbackMethod;
    }

    public String getPlatform() {
        return platform;
    }
}
