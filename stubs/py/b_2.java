// Stand-in for a minified name of kotlin-stdlib's EnumEntriesKt (enumEntries), used by the ad SDK.
package py;

import kotlin.enums.EnumEntriesKt;

public final class b_2 {
    private b_2() {
    }

    public static <E extends Enum<E>> a_2<E> a(E[] values) {
        return new a_2<>(EnumEntriesKt.enumEntries(values));
    }
}
