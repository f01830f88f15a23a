/*
 * Static helpers cut the fields of a framed byte array into new arrays, locating each field from
 * the array's end by the trailing part's length; a data.length below length + 9 makes the body
 * size negative and throws NegativeArraySizeException.
 */
package app.codec;

// Layout: one leading byte, the body, four bytes, a trailing part of the given length, four final bytes.
public abstract class ByteSlicer {
    public static byte[] extractBody(byte[] data, int length) {
        // With data.length 20 and length 3 the body is 20 - 3 - 9 = 8 bytes from index 1, the int
        // field starts at 9, the suffix at 13 and the last int at 16.
        byte[] result = new byte[data.length - length - 9];
        ComponentListener.copy(data, 1, result, 0, data.length - length - 9);
        return result;
    }

    public static byte[] extractIntField(byte[] data, int length) {
        byte[] result = new byte[4];
        ComponentListener.copy(data, data.length - length - 8, result, 0, 4);
        return result;
    }

    public static byte[] extractSuffix(byte[] data, int length) {
        byte[] result = new byte[length];
        ComponentListener.copy(data, data.length - length - 4, result, 0, length);
        return result;
    }

    public static byte[] extractLastInt(byte[] data) {
        byte[] result = new byte[4];
        ComponentListener.copy(data, data.length - 4, result, 0, 4);
        return result;
    }

    public static byte[] extractVersion(byte[] data) {
        // An empty array throws ArrayIndexOutOfBoundsException here.
        return new byte[]{data[0]};
    }
}
