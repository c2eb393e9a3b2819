// Stand-in for the Weibo SDK (not served by any registry): helpers of the Weibo SDK.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    /** A fresh id for a part of a share. */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
