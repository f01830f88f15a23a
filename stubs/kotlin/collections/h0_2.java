package kotlin.collections;

/*
 * Joins kotlin.collections.h0_2 (MapsKt) to the real library: the code calls it by a minifier's name that no library has
 * (gaps.md §1b/§1g); this hands on to the real class.
 */
import java.util.Map;

import kotlin.Pair;

public final class h0_2 {
    private h0_2() {
    }

    /** mapOf(pairs). */
    @SafeVarargs
    public static <K, V> Map<K, V> i(Pair<? extends K, ? extends V>... pairs) {
        return MapsKt.mapOf(pairs);
    }
}
