/*
 * Argument and state checks that throw unchecked exceptions on failure. The checks that take a
 * value return it so they can be used inline.
 */
package commonutil;

import android.text.TextUtils;

public abstract class Preconditions {
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    /**
     * The message is converted with String.valueOf, so a null message becomes the text `null`.
     */
    public static <T> T checkNotNullWithMessage(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    public static void checkState(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    /**
     * TextUtils.isEmpty is true for null or a zero-length string. A string of only spaces passes
     * and is returned unchanged.
     */
    public static String checkNotEmpty(String string) {
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return string;
    }
}
