/*
 * Stand-in for the DMP search SDK's argument check (minified as util.ArgumentChecks; absent from the tree).
 */
package util;

import java.util.List;

public final class ArgumentChecks {
    private ArgumentChecks() {
    }

    /** Throws IllegalArgumentException with the message when the two lists are null or differ in size. */
    public static void checkSizeEqual(List<?> first, List<?> second, String message) {
        if (first == null || second == null || first.size() != second.size()) {
            throw new IllegalArgumentException(message);
        }
    }
}
