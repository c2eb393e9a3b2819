package com.telvolio.webapp.modes;

/**
 * Share and login platforms.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA,
    COPY,
    BROWSER
}
