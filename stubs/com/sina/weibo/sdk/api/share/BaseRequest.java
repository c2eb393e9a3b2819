// Stand-in for the Weibo SDK (not served by any registry): a request handed to Weibo.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    /** Id that comes back with the answer. */
    public String transaction;
}
