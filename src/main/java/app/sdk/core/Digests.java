/*
 * Thin helpers around java.security.MessageDigest for MD5 hashing. Each call gets a fresh digest
 * instance, and a missing algorithm surfaces as an unchecked RuntimeException that carries only
 * the original message.
 */
package app.sdk.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Digests
{
    public static MessageDigest md5Digest() {
        return getDigest("MD5");
    }
    
    public static MessageDigest getDigest(final String s) {
        try {
            return MessageDigest.getInstance(s);
        }
        catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }
    
    public static byte[] digestMd5(final byte[] array) {
        return md5Digest().digest(array);
    }
}
