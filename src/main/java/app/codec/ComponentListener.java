package app.codec;

/** Copies a run of bytes between arrays, as the slicers of this package call it. */
public abstract class ComponentListener {
    public static void copy(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
    }
}
