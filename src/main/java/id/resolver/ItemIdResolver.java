/*
 * Generic contract for counting items and selected items in a list, and for mapping items to IDs,
 * positions and indexes.
 */
package id.resolver;

import java.util.List;

public interface ItemIdResolver<T extends Object> {

    int countItems(List<? extends T> items);

    int countSelected(List<? extends T> items);

    List<Long> getIds(List<? extends T> items);

    long getId(T item);

    int getPosition(T item);

    int indexOf(T item);

}
