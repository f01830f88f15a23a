/*
 * Encodes bytes as standard Base64 text, using A–Z, a–z, 0–9, '+' and '/' with '=' padding, and
 * can break the output into CRLF-terminated lines. A static initializer fills a shared encode
 * table and a reverse decode table once. encodeBase64Chunked does the sizing and bit packing, and
 * encodeBase64Plain is the unchunked entry point that the rest of the package uses.
 */
package app.sdk.core;

public abstract class Base64Codec
{
    /**
     * Indexed by ASCII code, with 255 slots covering codes 0 to 254. Every entry starts at -1, and
     * only the 64 alphabet characters get their 6-bit value, e.g. 'A' (65) maps to 0.
     */
    public static byte[] decodeTable = new byte[255];
    public static final byte[] crlfBytes;
    public static byte[] encodeTable = new byte[64];
    
    static {
        crlfBytes = "\r\n".getBytes();
        for (int i = 0; i < 255; ++i) {
            Base64Codec.decodeTable[i] = -1;
        }
        for (int j = 90; j >= 65; --j) {
            Base64Codec.decodeTable[j] = (byte)(j - 65);
        }
        // Lowercase letters come after the 26 capitals, hence the offset 71: 'a' is 97 - 71 = 26
        // and 'z' is 51.
        for (int k = 122; k >= 97; --k) {
            Base64Codec.decodeTable[k] = (byte)(k - 71);
        }
        // Digits follow at 52: '0' is 48 + 4 = 52 and '9' is 61.
        for (int l = 57; l >= 48; --l) {
            Base64Codec.decodeTable[l] = (byte)(l + 4);
        }
        Base64Codec.decodeTable[43] = 62;
        Base64Codec.decodeTable[47] = 63;
        // The encode table is the inverse: indices 0-25 are capitals, 26-51 lowercase, 52-61
        // digits, 62 is '+' and 63 is '/'.
        for (int n = 0; n <= 25; ++n) {
            Base64Codec.encodeTable[n] = (byte)(n + 65);
        }
        int n2 = 26;
        int n3 = 0;
        while (n2 <= 51) {
            Base64Codec.encodeTable[n2] = (byte)(n3 + 97);
            ++n2;
            ++n3;
        }
        int n4 = 52;
        int n5 = 0;
        while (n4 <= 61) {
            Base64Codec.encodeTable[n4] = (byte)(n5 + 48);
            ++n4;
            ++n5;
        }
        Base64Codec.encodeTable[62] = 43;
        Base64Codec.encodeTable[63] = 47;
    }
    
    // When chunked, output lines of 76 characters are separated by CRLF
    public static byte[] encodeBase64Chunked(final byte[] array, final boolean b) {
        final int length = array.length;
        // n is the leftover bit count after whole 3-byte groups, so 0, 8 or 16. n2 counts the
        // whole groups, each giving 4 characters, and any leftover adds one padded quartet. For
        // example, 4 input bytes give n = 8, n2 = 1 and n4 = 8.
        final int n = length * 8 % 24;
        final int n2 = length * 8 / 24;
        final int n3 = 4 * n2;
        int n4;
        if (n != 0) {
            n4 = 4 * (n2 + 1);
        }
        else {
            n4 = n3;
        }
        int n5 = n4;
        int n6 = 0;
        computeSize: {
            if (!b) {
                break computeSize;
            }
            final byte[] crlfBytes = Base64Codec.crlfBytes;
            if (crlfBytes.length == 0) {
                n5 = n4;
                n6 = 0;
                break computeSize;
            }
            // Each started 76-character line gets its own CRLF, including the last line: 80 output
            // characters give n6 = 2 and n5 = 80 + 2*2 = 84 bytes. Empty input gives a zero-length
            // result in both modes.
            n6 = (int)Math.ceil(n4 / 76.0f);
            n5 = crlfBytes.length * n6 + n4;
        }
        final byte[] array2 = new byte[n5];
        int n7 = 0;
        int n8 = 0;
        // n9 is the output position of the next CRLF and n8 counts the CRLFs already written.
        // After each insert, n9 moves past that CRLF and one more line, e.g. from 76 to 2*1 + 2*76
        // = 154.
        for (int n9 = 76, i = 0; i < n2; ++i) {
            final int n10 = i * 3;
            final byte b2 = array[n10];
            final byte b3 = array[n10 + 1];
            final byte b4 = array[n10 + 2];
            final byte b5 = (byte)(b3 & 0xF);
            final byte b6 = (byte)(b2 & 0x3);
            byte b7;
            // A negative byte sign-extends when shifted, and the XOR clears those extra high bits
            // so the index stays in 0-63. For example, 0xFF is -1, -1 >> 2 ^ 0xC0 casts to 63, and
            // that gives '/'.
            if ((b2 & 0xFFFFFF80) == 0x0) {
                b7 = (byte)(b2 >> 2);
            }
            else {
                b7 = (byte)(b2 >> 2 ^ 0xC0);
            }
            byte b8;
            if ((b3 & 0xFFFFFF80) == 0x0) {
                b8 = (byte)(b3 >> 4);
            }
            else {
                b8 = (byte)(b3 >> 4 ^ 0xF0);
            }
            byte b9;
            if ((b4 & 0xFFFFFF80) == 0x0) {
                b9 = (byte)(b4 >> 6);
            }
            else {
                b9 = (byte)(b4 >> 6 ^ 0xFC);
            }
            // Three bytes become four 6-bit indices: "Man" (77, 97, 110) gives 19, 22, 5 and 46,
            // which encode as "TWFu".
            array2[n7] = Base64Codec.encodeTable[b7];
            array2[n7 + 1] = Base64Codec.encodeTable[(byte)(b6 << 4 | b8)];
            array2[n7 + 2] = Base64Codec.encodeTable[(byte)(b5 << 2 | b9)];
            array2[n7 + 3] = Base64Codec.encodeTable[b4 & 0x3F];
            n7 += 4;
            // Breaks are inserted only after whole quartets, and 76 is a multiple of 4, so the
            // output position hits n9 exactly.
            if (b && n7 == n9) {
                final byte[] crlfBytes2 = Base64Codec.crlfBytes;
                System.arraycopy(crlfBytes2, 0, array2, n7, crlfBytes2.length);
                final int n11 = n8 + 1;
                final int length2 = crlfBytes2.length;
                n9 = length2 * n11 + (n8 + 2) * 76;
                n8 = n11;
                n7 += crlfBytes2.length;
            }
        }
        final int n12 = n2 * 3;
        byte b10;
        // One leftover byte gives two characters plus two '=' (61). Two leftover bytes give three
        // characters plus one '='. The shifts fill the unused low bits of the last character with
        // zeros.
        if (n == 8) {
            final byte b11 = array[n12];
            final byte b12 = (byte)(b11 & 0x3);
            if ((b11 & 0xFFFFFF80) == 0x0) {
                b10 = (byte)(b11 >> 2);
            }
            else {
                b10 = (byte)(b11 >> 2 ^ 0xC0);
            }
            array2[n7] = Base64Codec.encodeTable[b10];
            array2[n7 + 1] = Base64Codec.encodeTable[(byte)(b12 << 4)];
            array2[n7 + 2] = 61;
            array2[n7 + 3] = 61;
        }
        else if (n == 16) {
            final byte b13 = array[n12];
            final byte b14 = array[n12 + 1];
            final byte b15 = (byte)(b14 & 0xF);
            final byte b16 = (byte)(b13 & 0x3);
            if ((b13 & 0xFFFFFF80) == 0x0) {
                b10 = (byte)(b13 >> 2);
            }
            else {
                b10 = (byte)(b13 >> 2 ^ 0xC0);
            }
            byte b17;
            if ((b14 & 0xFFFFFF80) == 0x0) {
                b17 = (byte)(b14 >> 4);
            }
            else {
                b17 = (byte)(b14 >> 4 ^ 0xF0);
            }
            array2[n7] = Base64Codec.encodeTable[b10];
            array2[n7 + 1] = Base64Codec.encodeTable[(byte)(b16 << 4 | b17)];
            array2[n7 + 2] = Base64Codec.encodeTable[(byte)(b15 << 2)];
            array2[n7 + 3] = 61;
        }
        // The final partial line, which may hold the padded quartet, has no CRLF unless the loop
        // already wrote one; this writes it into the last bytes that n5 reserved.
        if (b && n8 < n6) {
            final byte[] crlfBytes3 = Base64Codec.crlfBytes;
            System.arraycopy(crlfBytes3, 0, array2, array2.length - crlfBytes3.length, crlfBytes3.length);
        }
        return array2;
    }
    
    public static byte[] encodeBase64Plain(final byte[] array) {
        return encodeBase64Chunked(array, false);
    }
}
