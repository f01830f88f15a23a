/*
 * Turns nullable boxed numbers and strings into plain values, with null becoming zero or the empty
 * string.
 */
package app.support;

public abstract class NullSafe {
    public static final int intOrZero(Integer num) {
        return num == null ? 0 : num.intValue();
    }

    public static final long longOrZero(Long l) {
        return l == null ? 0L : l.longValue();
    }

    public static final String stringOrEmpty(String str) {
        return str == null ? "" : str;
    }
}
