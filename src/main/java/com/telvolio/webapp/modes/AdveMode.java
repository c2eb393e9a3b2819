/*
 * Holds an ad answer: a code plus one DatasBean with the ad image, link, name and delay time. Both
 * classes are Serializable with fixed serialVersionUID values, so a stored copy can be read back
 * as long as the field layout stays compatible.
 */
package com.telvolio.webapp.modes;

import java.io.Serializable;

/**
 * Ad API answer; stored with ObjectSerializer.
 */
public class AdveMode implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private DatasBean datas;

    public String getCode() {
        return code;
    }

    public DatasBean getDatas() {
        return datas;
    }

    @Override
    public String toString() {
        return "AdveMode{code='" + code + "', datas=" + datas + "}";
    }

    public static class DatasBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private String ad_pic;
        private String ad_url;
        private String ad_name;
        /**
         * This is the only field with a setter, so callers can change the delay on a loaded object
         * before using or storing it again.
         */
        private long ad_delay_time;

        public String getAd_pic() {
            return ad_pic;
        }

        public String getAd_url() {
            return ad_url;
        }

        public String getAd_name() {
            return ad_name;
        }

        public long getAd_delay_time() {
            return ad_delay_time;
        }

        public void setAd_delay_time(long ad_delay_time) {
            this.ad_delay_time = ad_delay_time;
        }

        @Override
        public String toString() {
            return "{ad_pic='" + ad_pic + "', ad_url='" + ad_url + "', ad_name='" + ad_name
                    + "', ad_delay_time=" + ad_delay_time + "}";
        }
    }
}
