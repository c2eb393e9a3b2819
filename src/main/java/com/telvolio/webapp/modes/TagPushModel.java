package com.telvolio.webapp.modes;

import java.util.List;

/**
 * Push tags from the page, with the JS callback that hears the result.
 */
public class TagPushModel {

    private List<String> tag;
    private String callbackMethod;

    public List<String> getTag() {
        return tag;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }
}
