package com.telvolio.webapp.modes;

/**
 * Pay request from the page: pay type (WEIXIN or ALIPAY), order string and JS callback.
 */
public class PayModel {

    private String paytype;
    private String forwardurl;
    private String callbackMethod;

    public PayModel(String paytype, String forwardurl, String callbackMethod) {
        this.paytype = paytype;
        this.forwardurl = forwardurl;
        this.callbackMethod = callbackMethod;
    }

    public String getPaytype() {
        return paytype;
    }

    public String getForwardurl() {
        return forwardurl;
    }

    public void setForwardurl(String forwardurl) {
        this.forwardurl = forwardurl;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }
}
