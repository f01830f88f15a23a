// Stand-in for a minified name of kotlin-stdlib's StringsKt (split with its defaults), used by the ad SDK.
package z00;

import java.util.List;

import kotlin.text.StringsKt;

public final class StringUtil {
    private StringUtil() {
    }

    /** StringsKt.split(text, delimiters, ignoreCase, limit); mask and marker come from the default-argument form. */
    public static List<String> split(CharSequence text, String[] delimiters, boolean ignoreCase, int limit, int mask, Object marker) {
        return StringsKt.split(text, delimiters, (mask & 2) == 0 && ignoreCase, (mask & 4) != 0 ? 0 : limit);
    }
}
