/*
 * Holds fixed byte arrays stored XOR-masked with xorKey and turns them back into text:
 * connectBytes unmasks each array it receives and joins the results in argument order. The getters
 * hand out the stored arrays themselves, not copies, so a caller that writes into one changes it
 * for every later caller. getHostParam maps a two-letter country code to a byte array masked the
 * same way.
 */
package com.ixtavio.acs.base.core.utils;

import java.util.Arrays;

import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;

public final class HostUtil {


    /**
     * XOR is its own inverse, so the same key masks in string2Bytes and unmasks in bytes2String.
     */
    private static final int xorKey = 15;

    public static final HostUtil INSTANCE = new HostUtil();

    private static final byte[] hs = {0x67, 0x7b, 0x7b, 0x7f, 0x7c, 0x35, 0x20, 0x20};
    private static final byte[] h = {0x67, 0x7b, 0x7b, 0x7f, 0x35, 0x20, 0x20};
    private static final byte[] c = {0x21, 0x67, 0x6a, 0x76, 0x7b, 0x6e, 0x7f, 0x62, 0x60, 0x6d, 0x66, 0x63, 0x6a, 0x21, 0x6c, 0x60, 0x62};
    private static final byte[] o = {0x20, 0x6c, 0x60, 0x61, 0x7b, 0x7d, 0x6e, 0x6c, 0x7b, 0x20, 0x6c, 0x60, 0x61, 0x7b, 0x7d, 0x6e, 0x6c, 0x7b};
    private static final byte[] m = {0x22, 0x63, 0x66, 0x7c, 0x7b, 0x30, 0x62, 0x61, 0x32, 0x63, 0x66, 0x7c, 0x7b, 0x4C, 0x60, 0x61, 0x7b, 0x7d, 0x6e, 0x6c, 0x7b};
    private static final byte[] rt = {0x22, 0x7d, 0x7b};
    private static final byte[] b = {0x20, 0x6c, 0x60, 0x61, 0x7b, 0x7d, 0x6e, 0x6c, 0x7b, 0x20, 0x68, 0x6a, 0x7b, 0x4D, 0x76, 0x7f, 0x6e, 0x7c, 0x7c};
    private static final String[] EU_COUNTRY = new String[]{"AT", "BE", "CH", "CZ", "DE", "DK", "EE", "ES", "FL", "FR", "GB", "GR", "HR", "HU", "IE", "LT", "LU", "LV", "MD", "ME", "MK", "NL", "NO", "PL", "PT", "RO", "RS", "SE", "SL", "SK", "TR", "IT", "BG"};

    /**
     * Convert XOR-encoded bytes to string
     */
    private final String bytes2String(byte[] src) {
        // Works on a copy so the shared static arrays stay masked; unmasking them in place would
        // leave them flipped, and the next call would return garbled text.
        byte[] bytes = Arrays.copyOf(src, src.length);
        int length = bytes.length;
        int i = 0;
        while (i < length) {
            bytes[i] ^= xorKey;
            i++;
        }
        return new String(bytes, Charsets.UTF_8);
    }


    /**
     * Convert string to XOR-encoded bytes
     */
    private final byte[] string2Bytes(String text) {
        // getBytes returns a fresh array, so masking it in place touches no shared state.
        byte[] bytes = text.getBytes(Charsets.UTF_8);
        int length = bytes.length;
        int i = 0;
        while (i < length) {
            bytes[i] = (byte) (bytes[i] ^ xorKey);
            i++;
        }
        return bytes;
    }


    /**
     * Concatenate multiple byte arrays into a string
     */
    public final String connectBytes(byte[]... byteArr) {
        StringBuffer sb = new StringBuffer();
        for (byte[] itemArr : byteArr) {
            sb.append(bytes2String(itemArr));
        }
        return sb.toString();
    }

    /**
     * Null or unknown codes, and codes in another case such as "id", yield an empty array, since
     * the comparison is case-sensitive.
     */
    public final byte[] getHostParam(String contryCode) {
        String str;
        if (contryCode != null) {
            // Switches on hashCode first and confirms with equals, because different strings can
            // share a hash; for example "ID" hashes to 73*31+68 = 2331, and another string with
            // that hash falls through to the empty result.
            switch (contryCode.hashCode()) {
                case 2331:
                    if (contryCode.equals("ID")) {
                        str = "bdapi-id.ads";
                        return string2Bytes(str);
                    }
                    break;
                case 2341:
                    if (contryCode.equals("IN")) {
                        str = "bdapi-in.ads";
                        return string2Bytes(str);
                    }
                    break;
                case 2476:
                    if (contryCode.equals("MY")) {
                        str = "ads-bdapi-my";
                        return string2Bytes(str);
                    }
                    break;
                case 2552:
                    if (contryCode.equals("PH")) {
                        str = "ads-bdapi-ph";
                        return string2Bytes(str);
                    }
                    break;
                case 2676:
                    if (contryCode.equals("TH")) {
                        str = "ads-bdapi-th";
                        return string2Bytes(str);
                    }
                    break;
                case 2744:
                    if (contryCode.equals("VN")) {
                        str = "ads-bdapi-vn";
                        return string2Bytes(str);
                    }
                    break;
            }
        }
        str = "";
        return string2Bytes(str);
    }

    private HostUtil() {
    }

    public final byte[] getB() {
        return b;
    }

    public final byte[] getC() {
        return c;
    }

    public final byte[] getH() {
        return h;
    }

    public final byte[] getHs() {
        return hs;
    }

    public final byte[] getM() {
        return m;
    }

    public final byte[] getO() {
        return o;
    }

    public final byte[] getRt() {
        return rt;
    }

    /**
     * Exact, case-sensitive membership test against EU_COUNTRY; a null code returns false because
     * the array holds no null.
     */
    private final boolean isGDPR(String contryCode) {
        return ArraysKt.contains(EU_COUNTRY, contryCode);
    }


}
