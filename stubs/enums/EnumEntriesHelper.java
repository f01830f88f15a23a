package enums;

/*
 * Joins enums.EnumEntriesHelper to the real library: the code builds an enum's entries through this
 * minified helper name (gaps.md §1d); this hands on to kotlin.enums.
 */
public final class EnumEntriesHelper {
    private EnumEntriesHelper() {
    }

    public static <E extends Enum<E>> kotlin.enums.EnumEntries<E> entriesOf(E[] values) {
        return kotlin.enums.EnumEntriesKt.enumEntries(values);
    }
}
