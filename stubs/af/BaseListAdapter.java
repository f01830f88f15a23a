/*
 * Stand-in for the DMP search SDK's list helper (minified as af.BaseListAdapter; absent from the tree).
 */
package af;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

public final class BaseListAdapter {
    private BaseListAdapter() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** Equal when both are empty (or null) or hold equal elements in the same order. */
    public static boolean listEquals(List<?> first, List<?> second) {
        if (isEmpty(first) && isEmpty(second)) {
            return true;
        }
        return Objects.equals(first, second);
    }
}
