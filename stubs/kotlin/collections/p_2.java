package kotlin.collections;

/*
 * Joins kotlin.collections.p_2 (CollectionsKt) to the real library: the code calls it by a minifier's name that no library has
 * (gaps.md §1b/§1g); this hands on to the real class.
 */
import java.util.ArrayList;
import java.util.List;

public final class p_2 {
    private p_2() {
    }

    /** listOf(elements). */
    @SafeVarargs
    public static <T> List<T> m(T... elements) {
        return CollectionsKt.listOf(elements);
    }

    /** listOf(elements). */
    @SafeVarargs
    public static <T> List<T> o(T... elements) {
        return CollectionsKt.listOf(elements);
    }

    /** emptyList(). */
    public static <T> List<T> j() {
        return CollectionsKt.emptyList();
    }

    /** arrayListOf(elements). */
    @SafeVarargs
    public static <T> ArrayList<T> f(T... elements) {
        return CollectionsKt.arrayListOf(elements);
    }
}
