// Stand-in for a minified name of kotlin-stdlib's EnumEntries (the list of an enum's constants), used by the ad SDK.
package py;

import java.util.AbstractList;
import java.util.List;

public final class a_2<E> extends AbstractList<E> {
    private final List<E> entries;

    a_2(List<E> entries) {
        this.entries = entries;
    }

    @Override
    public E get(int index) {
        return entries.get(index);
    }

    @Override
    public int size() {
        return entries.size();
    }
}
