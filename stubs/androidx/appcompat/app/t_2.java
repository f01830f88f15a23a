package androidx.appcompat.app;

/*
 * Joins t_2 (an outlined helper that takes a value and leaves it as it is) to the real library: the code calls it by a minifier's name that no library has
 * (gaps.md §1b/§1g); this hands on to the real class.
 */
public final class t_2 {
    private t_2() {
    }

    public static <T> T a(T value) {
        return value;
    }
}
