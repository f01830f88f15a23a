package cy;

/*
 * Joins cy.b_2 (kotlin.enums.EnumEntriesKt) to the real library: the code calls it by a minifier's name that no library has
 * (gaps.md §1b/§1g); this hands on to the real class.
 */
public final class b_2 {
    private b_2() {
    }

    /** enumEntries(values). */
    public static <E> a_2<E> a(E[] values) {
        return new a_2<>(values);
    }
}
