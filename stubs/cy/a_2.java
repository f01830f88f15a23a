package cy;

/*
 * Joins cy.a_2 (kotlin.enums.EnumEntries: an enum's constants as a list) to the real library: the code calls it by a minifier's name that no library has
 * (gaps.md §1b/§1g); this hands on to the real class.
 */
import java.util.AbstractList;

public final class a_2<E> extends AbstractList<E> {
    private final E[] entries;

    a_2(E[] entries) {
        this.entries = entries.clone();
    }

    @Override
    public E get(int index) {
        return entries[index];
    }

    @Override
    public int size() {
        return entries.length;
    }
}
