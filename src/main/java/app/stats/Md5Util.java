/*
 * Turns strings or byte arrays into lowercase hexadecimal MD5 text using one shared MessageDigest
 * created when the class loads.
 */
package app.stats;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Md5Util {

  /**
   * Stays null when the platform has no MD5 provider.
   */
  public static MessageDigest digest;

  public static final char[] HEX_DIGITS = {
      '0', '1', '2', '3', '4', '5', '6', '7',
      '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
  };

  static {
    MessageDigest d = null;

    try {
      d = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
    }

    digest = d;
  }

  public static void appendHex(byte b, StringBuffer sb) {
    // Masking keeps both indexes within 0..15 even for negative bytes; for byte 0xA7, the high
    // nibble 10 gives 'a' and the low nibble 7 gives '7'.
    char c0 = HEX_DIGITS[(b & 0xf0) >> 4];
    char c1 = HEX_DIGITS[b & 0x0f];
    sb.append(c0);
    sb.append(c1);
  }

  public static String toHex(byte[] bytes) {
    return toHexRange(bytes, 0, bytes.length);
  }

  public static String toHexRange(byte[] bytes, int offset, int length) {
    int end = offset + length;

    StringBuffer ret = new StringBuffer(length * 2);
    for (int index = offset; index < end; index++) {
      appendHex(bytes[index], ret);
    }

    return ret.toString();
  }

  public static String md5Hex(String input) {
    if (TextUtils.isEmpty(input)) {
      // Null or empty input returns an empty string without touching the digest.
      return "";
    }

    byte[] inputBytes = input.getBytes();
    return computeMd5(inputBytes);
  }

  public static String computeMd5(byte[] inputBytes) {
    digest.update(inputBytes);
    // digest() also resets the shared digest, so the next call starts fresh, and its 16 bytes
    // become 32 hex characters.
    byte[] output = digest.digest();

    return toHex(output);
  }
}
