// Stand-in for the Weibo SDK (not served by any registry): the Weibo app's answer to a share.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    /** 0 success, 1 cancelled, 2 failed. */
    public int errCode;
}
