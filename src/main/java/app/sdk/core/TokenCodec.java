/*
 * Turns a string into an opaque token. The string's UTF-8 bytes are encrypted by TeaCipher under a
 * key made by hashing a fixed secret twice with MD5, then Base64-encoded without line breaks and
 * read back as a UTF-8 string. The byte and string helpers return empty values for null instead of
 * throwing.
 */
package app.sdk.core;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public abstract class TokenCodec
{
    /**
     * Only a null input returns null; an empty string still goes through encryption and encoding.
     */
    public static String encodeToken(final String s) {
        if (s == null) {
            return null;
        }
        // Key is MD5(MD5(secret))
        return bytesToString(Base64Codec.encodeBase64Plain(new TeaCipher().encrypt(stringToUtf8Bytes(s), Digests.digestMd5(Digests.digestMd5("TOKEN_KEY_PLACEHOLDER".getBytes())))));
    }
    
    public static String bytesToString(final byte[] array) {
        if (array == null) {
            return "";
        }
        return rangeToString(array, 0, array.length);
    }
    
    public static String rangeToString(final byte[] array, final int n, final int n2) {
        if (array == null) {
            return "";
        }
        try {
            return new String(array, n, n2, "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            return "";
        }
    }
    
    /**
     * The fallback uses DataOutputStream's modified UTF-8, which can differ from standard UTF-8
     * for NUL and supplementary characters. A string too long for writeUTF makes it throw an
     * IOException and yields an empty array.
     */
    public static byte[] stringToUtf8Bytes(final String s) {
        if (s == null) {
            return new byte[0];
        }
        try {
            return s.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            try {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeUTF(s);
                final byte[] byteArray = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                dataOutputStream.close();
                // Strip the two-byte length prefix written by writeUTF
                final byte[] b = new byte[byteArray.length - 2];
                System.arraycopy(byteArray, 2, b, 0, b.length);
                return b;
            }
            catch (IOException ex2) {
                return new byte[0];
            }
        }
    }
}
