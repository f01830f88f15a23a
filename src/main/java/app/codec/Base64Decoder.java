/*
 * Decodes standard Base64 text into bytes; java.util.Base64 throws IllegalArgumentException on
 * invalid input.
 */
package app.codec;

import java.util.Base64;

public abstract class Base64Decoder {
    public static byte[] decode(String input) {
        Base64.Decoder decoder = Base64.getDecoder();
        return decoder.decode(input);
    }
}
