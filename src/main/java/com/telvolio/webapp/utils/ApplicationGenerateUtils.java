/*
 * Computes an MD5 digest of an app's first signing certificate and writes it as uppercase hex.
 */
package com.telvolio.webapp.utils;

import android.content.pm.PackageInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ApplicationGenerateUtils {

    /**
     * 应用签名摘要：第一个签名的MD5(十六进制)，没有签名时为空串
     */
    public static String getSignatureDigest(PackageInfo packageInfo) {
        if (packageInfo == null || packageInfo.signatures == null || packageInfo.signatures.length == 0) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(packageInfo.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0..255 before formatting; for
                // example, byte -1 becomes 255 and prints "FF", so the 16 digest bytes give 32
                // characters.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
