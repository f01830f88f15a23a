/*
 * Encrypts a string under a string key with a JCE cipher whose algorithm name is decoded once from
 * Base64 and cached, then renders the ciphertext as upper-case hex; encryptHex chains getBytes,
 * encrypt and toHex and turns any failure into null.
 */
package app.sdk.core;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import logging.DebugLog;

public abstract class CryptoUtil
{
  public static String cipherAlgorithm;

  public static String getAlgorithm()
  {
    // The decoded name is cached in the public static field, so a non-empty value assigned there
    // beforehand is used instead.
    if (TextUtils.isEmpty(cipherAlgorithm))
      cipherAlgorithm = new String(Base64.decode("QUVT".getBytes(), 0));
    return cipherAlgorithm;
  }

  public static String encryptHex(String paramString1, String paramString2)
  {
    try
    {
      byte[] arrayOfByte1 = paramString1.getBytes();
      byte[] arrayOfByte2 = paramString2.getBytes();
      return toHex(encrypt(arrayOfByte1, arrayOfByte2));
    }
    catch (Throwable localThrowable)
    {
      DebugLog.error(localThrowable);
    }
    // Reached after any Throwable, a null key or text included, so callers get null rather than an
    // exception.
    return null;
  }

  public static byte[] encrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
    throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
    String str = getAlgorithm();
    SecretKeySpec localSecretKeySpec = new SecretKeySpec(paramArrayOfByte1, str);
    Cipher localCipher = Cipher.getInstance(str);
    // Mode 1 is Cipher.ENCRYPT_MODE; the key bytes must have a length the algorithm accepts, or
    // init throws InvalidKeyException.
    localCipher.init(1, localSecretKeySpec);
    return localCipher.doFinal(paramArrayOfByte2);
  }

  public static String toHex(byte[] paramArrayOfByte)
  {
    if (paramArrayOfByte == null)
      return "";
    StringBuffer localStringBuffer = new StringBuffer(paramArrayOfByte.length * 2);
    for (int i = 0; i < paramArrayOfByte.length; i++)
    {
      // Masking after the shift drops sign extension: byte 0xAB is -85, -85 >> 4 is -6, and -6 &
      // 0xF is 10, giving 'A', then -85 & 0xF gives 'B'.
      localStringBuffer.append("0123456789ABCDEF".charAt(paramArrayOfByte[i] >> 4 & 0xF));
      localStringBuffer.append("0123456789ABCDEF".charAt(paramArrayOfByte[i] & 0xF));
    }
    return localStringBuffer.toString();
  }
}
