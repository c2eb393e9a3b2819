/*
 * Describes one share-sheet tile as a platform value, a display name and an icon, fixed at
 * construction and exposed through getters only.
 */
package com.telvolio.webapp.modes;

import android.support.annotation.DrawableRes;

/**
 * A tile of the share sheet.
 */
public class PlatformBean {

    private SHARE_MEDIA platform;
    private String platformName;
    private int platformIcon;

    public PlatformBean(SHARE_MEDIA platform, String platformName, @DrawableRes int platformIcon) {
        this.platform = platform;
        this.platformName = platformName;
        this.platformIcon = platformIcon;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public String getPlatformName() {
        return platformName;
    }

    public int getPlatformIcon() {
        return platformIcon;
    }
}
