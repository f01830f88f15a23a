/*
 * Hashes strings with MD5 and returns hexadecimal text: md5 gives the full 32-character digest,
 * and md5Short gives its middle 16 characters.
 */
package util.hash;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <p> 功能描述：Hash算法工具</p>
 */
public abstract class HashUtils {
    /**
     * MD5摘要，返回小写十六进制字符串，失败时返回空字符串
     *
     * @param info String info
     * @return String
     */
    public static String md5(String info) {
        String temp = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the same text can hash differently
            // where that charset differs. A null info throws NullPointerException, which is not
            // caught.
            digest.update(info.getBytes());
            byte[] encryption = digest.digest();
            StringBuilder strBuilder = new StringBuilder();
            // Each signed byte is moved into the range 0 to 255, so -1 becomes 255 and prints
            // "ff". Values below 16 get a leading zero, so 10 prints "0a" and every byte gives two
            // characters.
            for (int b : encryption) {
                if (b < 0) {
                    b += 256;
                }
                if (b < 16) {
                    strBuilder.append("0");
                }
                strBuilder.append(Integer.toHexString(b));
            }
            temp = strBuilder.toString();
        } catch (NoSuchAlgorithmException ignore) {

        }
        return temp;
    }

    public static String md5Short(String info) {
        String md5 = md5(info);
        if (!TextUtils.isEmpty(md5)) {
            // Keeps the characters at indexes 8 to 23 of the 32-character digest.
            return md5.substring(8, 24);
        }
        // An empty result from md5 is passed through unchanged.
        return md5;
    }
}
