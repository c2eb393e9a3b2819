// Stand-in for the Tencent Location SDK (location device, not served by any registry): how often to report.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    private long interval;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    /** Milliseconds between fixes. */
    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    /** The level of detail (address and so on) has no meaning for the platform's providers. */
    public TencentLocationRequest setRequestLevel(int level) {
        return this;
    }

    long getInterval() {
        return interval;
    }
}
