/*
 * Encrypts a byte range under a 16-byte key by building a padded plaintext and feeding it eight
 * bytes at a time through processBlock, which chains each block to the ones before it and runs it
 * through encipherBlock's 16-round mix. encryptRange resets every working field first, so one
 * instance can be reused for calls made one after another, but overlapping calls would share its
 * buffers. The result is a clone, so later calls leave earlier results untouched.
 */
package app.sdk.core;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Random;

// 16-round TEA block encryption chained over 8-byte blocks, with random padding in front and zero padding behind
public class TeaCipher
{
  /**
   * Shared by all instances; it supplies the random high bits of the first byte and the random
   * padding bytes.
   */
  public static Random random = new SecureRandom();
  public int bufferPos;
  public boolean contextStart = true;
  public int dataOutCur;
  public int dataOutPrevious;
  public ByteArrayOutputStream intBuffer = new ByteArrayOutputStream(8);
  public byte[] iv;
  public int padCount;
  public byte[] key;
  public byte[] outBuf;
  public byte[] plainBuf;

  public static long bytes2Long(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    int k = paramInt2 > 8 ? paramInt1 + 8 : paramInt2 + paramInt1;
    long l = 0L;
    for (int j = paramInt1; j < k; j++)
      l = l << 8 | paramArrayOfByte[j] & 0xFF;
    // With four bytes the value already fits in 32 bits and the fold leaves it unchanged, so 01 02
    // 03 04 gives 0x01020304; longer runs have their high half ORed into the low half.
    return l & 0xFFFFFFFFL | l >>> 32;
  }

  public final void processBlock()
  {
    this.bufferPos = 0;
    while (this.bufferPos < 8)
    {
      // The first block is XORed with iv, which starts all zero; later blocks are XORed with the
      // previous ciphertext block in outBuf.
      if (this.contextStart)
        this.plainBuf[this.bufferPos] = ((byte)(this.plainBuf[this.bufferPos] ^ this.iv[this.bufferPos]));
      else
        this.plainBuf[this.bufferPos] = ((byte)(this.plainBuf[this.bufferPos] ^ this.outBuf[(this.dataOutPrevious + this.bufferPos)]));
      this.bufferPos += 1;
    }
    System.arraycopy(encipherBlock(this.plainBuf), 0, this.outBuf, this.dataOutCur, 8);
    this.bufferPos = 0;
    while (this.bufferPos < 8)
    {
      // The enciphered block is XORed with iv, which holds the previous block's pre-encryption
      // input, and the current input is then saved to iv for the next block.
      this.outBuf[(this.dataOutCur + this.bufferPos)] = ((byte)(this.outBuf[(this.dataOutCur + this.bufferPos)] ^ this.iv[this.bufferPos]));
      this.bufferPos += 1;
    }
    System.arraycopy(this.plainBuf, 0, this.iv, 0, 8);
    this.dataOutPrevious = this.dataOutCur;
    this.dataOutCur += 8;
    this.bufferPos = 0;
    this.contextStart = false;
  }

  public final byte[] encipherBlock(byte[] paramArrayOfByte)
  {
    long l1 = bytes2Long(paramArrayOfByte, 0, 4);
    long l2 = bytes2Long(paramArrayOfByte, 4, 4);
    // The key must be at least 16 bytes, read as four big-endian 32-bit words.
    long l3 = bytes2Long(this.key, 0, 4);
    long l4 = bytes2Long(this.key, 4, 4);
    long l5 = bytes2Long(this.key, 8, 4);
    long l6 = bytes2Long(this.key, 12, 4);
    long l7 = 0L;
    int i = 16;
    while (i > 0)
    {
      i -= 1;
      // Longs stand in for unsigned 32-bit words, so every sum is masked back to 32 bits; the
      // round sum grows by the same constant each round.
      l7 = l7 + 2654435769L & 0xFFFFFFFFL;
      l1 = l1 + ((l2 << 4) + l3 ^ l2 + l7 ^ (l2 >>> 5) + l4) & 0xFFFFFFFFL;
      l2 = l2 + ((l1 << 4) + l5 ^ l1 + l7 ^ (l1 >>> 5) + l6) & 0xFFFFFFFFL;
    }
    this.intBuffer.reset();
    writeInt((int)l1);
    writeInt((int)l2);
    return this.intBuffer.toByteArray();
  }

  public final int nextRandom()
  {
    return random.nextInt();
  }

  public final void writeInt(int paramInt)
  {
    // ByteArrayOutputStream.write keeps only the low eight bits, so these four calls emit the int
    // big-endian.
    this.intBuffer.write(paramInt >>> 24);
    this.intBuffer.write(paramInt >>> 16);
    this.intBuffer.write(paramInt >>> 8);
    this.intBuffer.write(paramInt);
  }

  public byte[] encrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
  {
    return encryptRange(paramArrayOfByte1, 0, paramArrayOfByte1.length, paramArrayOfByte2);
  }

  public byte[] encryptRange(byte[] paramArrayOfByte1, int paramInt1, int paramInt2, byte[] paramArrayOfByte2)
  {
    // A null key returns the input array itself, unencrypted.
    if (paramArrayOfByte2 == null)
      return paramArrayOfByte1;
    this.plainBuf = new byte[8];
    this.iv = new byte[8];
    this.bufferPos = 1;
    this.padCount = 0;
    this.dataOutPrevious = 0;
    this.dataOutCur = 0;
    this.key = paramArrayOfByte2;
    this.contextStart = true;
    // The pad makes the output a multiple of 8: data length 5 gives (5+10)%8 = 7 and a pad of 1,
    // so 1 header byte, 1 pad byte, 2 random bytes, 5 data bytes and 7 zeros fill 16 bytes.
    int i = (paramInt2 + 10) % 8;
    this.bufferPos = i;
    if (i != 0)
      this.bufferPos = (8 - i);
    this.outBuf = new byte[this.bufferPos + paramInt2 + 10];
    // the low three bits of the first byte carry the padding length
    this.plainBuf[0] = ((byte)(nextRandom() & 0xF8 | this.bufferPos));
    for (int k = 1; k <= this.bufferPos; k++)
      this.plainBuf[k] = ((byte)(nextRandom() & 0xFF));
    this.bufferPos += 1;
    for (int k = 0; k < 8; k++)
      this.iv[k] = 0;
    this.padCount = 1;
    // Two more random bytes follow the padding, flushing a block whenever plainBuf fills.
    while (this.padCount <= 2)
    {
      if (this.bufferPos < 8)
      {
        byte[] arrayOfByte = this.plainBuf;
        int m = this.bufferPos;
        this.bufferPos = (m + 1);
        arrayOfByte[m] = ((byte)(nextRandom() & 0xFF));
        this.padCount += 1;
      }
      if (this.bufferPos == 8)
        processBlock();
    }
    while (paramInt2 > 0)
    {
      if (this.bufferPos < 8)
      {
        byte[] arrayOfByte = this.plainBuf;
        int m = this.bufferPos;
        this.bufferPos = (m + 1);
        arrayOfByte[m] = paramArrayOfByte1[paramInt1];
        paramInt2--;
        paramInt1++;
      }
      if (this.bufferPos == 8)
        processBlock();
    }
    this.padCount = 1;
    // Seven zero bytes end the plaintext; with the header byte and the two random bytes they make
    // the fixed 10 extra bytes.
    while (this.padCount <= 7)
    {
      if (this.bufferPos < 8)
      {
        byte[] arrayOfByte = this.plainBuf;
        int m = this.bufferPos;
        this.bufferPos = (m + 1);
        arrayOfByte[m] = 0;
        this.padCount += 1;
      }
      if (this.bufferPos == 8)
        processBlock();
    }
    return this.outBuf.clone();
  }
}
