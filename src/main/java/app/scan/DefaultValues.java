/*
 * Holds a fixed list of the integers 1, 2 and 3, built once in the static initializer with
 * Kotlin's listOf and returned as is by the getter.
 */
package app.scan;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class DefaultValues {
    public static final List<Integer> defaultValues;

    public static final List<Integer> getDefaultValues() {
        return defaultValues;
    }

    static {
        List integerList;
        integerList = CollectionsKt.listOf(new Integer[]{1, 2, 3});
        defaultValues = integerList;
    }
}
