package kotlin.text;

/*
 * Joins kotlin.text.p_2 (StringsKt) to the real library: the code calls it by a minifier's name that no library has
 * (gaps.md §1b/§1g); this hands on to the real class.
 */
public final class p_2 {
    private p_2() {
    }

    /** startsWith(prefix, ignoreCase). */
    public static boolean L(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }

    /** contains(other, ignoreCase), with the default-argument mask of the compiled call. */
    public static boolean S(CharSequence text, CharSequence other, boolean ignoreCase, int mask, Object unused) {
        return StringsKt.contains(text, other, (mask & 2) == 0 && ignoreCase);
    }

    /** equals(other, ignoreCase). */
    public static boolean z(String text, String other, boolean ignoreCase) {
        return StringsKt.equals(text, other, ignoreCase);
    }

    /** clear(): empties the builder. */
    public static StringBuilder i(StringBuilder builder) {
        builder.setLength(0);
        return builder;
    }
}
