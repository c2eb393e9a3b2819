package com.telvolio.webapp.commons;

public class Constants {

    /** 1: a scan result is handled natively (codeResult); 0: the scan was started from JS (qrcoderWithCallback). */
    public static int QRCODE_TYPE = 1;

    /** For a scan started from JS: "0" hands the result to the JS callback, anything else goes to codeResult. */
    public static String controlQRCodeResult = "0";
}
