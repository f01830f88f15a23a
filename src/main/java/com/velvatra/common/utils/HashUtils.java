/*
 * Converts bytes to lowercase hex and builds an MD5 hex digest of a string's UTF-8 bytes. When MD5
 * is unavailable it falls back to the decimal String.hashCode.
 */
package com.velvatra.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class HashUtils {
    public static String bytesToHex(byte[] hash) {
        StringBuilder hexString = new StringBuilder("");
        for (int i = 0; i < hash.length; i++) {
            int tmp = hash[i];
            // Java bytes are signed, so adding 256 maps -1 to 255, and the next check pads single
            // digits. Byte 10 becomes "0a" and byte -1 becomes "ff".
            if (tmp < 0) {
                tmp += 256;
            }
            if (tmp < 16) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(tmp));
        }
        return hexString.toString();
    }

    public static String md5Hex(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes(StandardCharsets.UTF_8));
            return bytesToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(str.hashCode());
        }
    }
}
