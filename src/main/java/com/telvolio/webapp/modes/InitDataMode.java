/*
 * Immutable pair of the main URL and the app name, handed to the main view; the class has no
 * getters, and toString is the only member that exposes the values.
 */
package com.telvolio.webapp.modes;

/**
 * Start-page data taken from the settings.
 */
public class InitDataMode {

    private String mainUrl;
    private String appName;

    public InitDataMode(String mainUrl, String appName) {
        this.mainUrl = mainUrl;
        this.appName = appName;
    }

    @Override
    public String toString() {
        return "InitDataMode{mainUrl='" + mainUrl + "', appName='" + appName + "'}";
    }
}
