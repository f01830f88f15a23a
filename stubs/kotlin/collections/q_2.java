package kotlin.collections;

/*
 * Joins kotlin.collections.q_2 (CollectionsKt) to the real library: the code calls it by a minifier's name that no library has
 * (gaps.md §1b/§1g); this hands on to the real class.
 */
import java.util.List;

public final class q_2 {
    private q_2() {
    }

    /** listOf(elements). */
    @SafeVarargs
    public static <T> List<T> m(T... elements) {
        return CollectionsKt.listOf(elements);
    }
}
