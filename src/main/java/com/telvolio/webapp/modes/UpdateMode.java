/*
 * Holds an update answer: a code and a message, plus a DatasBean with title, site, sign, a numeric
 * version number, a force flag kept as a string, and a path. Nothing in these classes sets the
 * fields, so they are filled from outside, for example by reflection.
 */
package com.telvolio.webapp.modes;

/**
 * Update API answer.
 */
public class UpdateMode {

    // Code with which the server blocks this version: a dialog whose only button exits the app.
    public static final String ERROR_CODE = "500";

    private String code;
    private String msg;
    private DatasBean datas;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DatasBean getDatas() {
        return datas;
    }

    public static class DatasBean {

        private String title;
        private String site;
        private String sign;
        private int v_no;
        private String force;
        private String path;

        public String getTitle() {
            return title;
        }

        public String getSite() {
            return site;
        }

        public String getSign() {
            return sign;
        }

        public int getV_no() {
            return v_no;
        }

        public String getForce() {
            return force;
        }

        public String getPath() {
            return path;
        }
    }
}
