/*
 * Masks characters with asterisks while keeping start characters visible at each end; maskFileName
 * leaves everything up to the last dot visible and masks only the extension.
 */
package com.velvatra.common.utils;

/**
 * Masks parts of strings, such as file names, with asterisks.
 */
public abstract class StringMasker {

    public static String maskFileName(String str) {
        int lastIndexOf = str.lastIndexOf(".");
        if (lastIndexOf == -1) {
            return maskLeading(str, 1);
        }
        int dotEnd = lastIndexOf + 1;
        String prefix = str.substring(0, dotEnd);
        String extension = str.substring(dotEnd, str.length());
        // Extensions of two or fewer characters are fully masked; "photo.jpeg" gives extension
        // "jpeg", start 1 and end 3, so the result is "photo.j**g".
        return prefix + maskLeading(extension, extension.length() <= 2 ? 0 : 1);
    }

    public static String maskLeading(String str, int start) {
        int length = str.length();
        // Passing length - start as the end keeps start characters at both ends: "readme" with
        // start 1 gives "r****e", and start 0 masks everything.
        return start >= length ? str : maskRange(str, start, length - start);
    }

    public static String maskRange(String str, int start, int end) {
        int length = str.length();
        StringBuilder sb = new StringBuilder();
        sb.append(str.substring(0, start));
        for (int i = start; i < end; i++) {
            sb.append("*");
        }
        sb.append(str.substring(end, length));
        return sb.toString();
    }
}
