// Stand-in for a minified name of kotlin-stdlib's ArraysKt (contains), used by the ad SDK.
package b00;

import kotlin.collections.ArraysKt;

public final class ArrayUtil {
    private ArrayUtil() {
    }

    public static <T> boolean contains(T[] array, T value) {
        return ArraysKt.contains(array, value);
    }
}
