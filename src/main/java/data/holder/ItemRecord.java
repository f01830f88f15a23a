/*
 * Mutable holder for a name, a count and a raw, untyped item list, all set by the constructor.
 */
package data.holder;

import java.util.List;

public class ItemRecord {
    public String name;
    public int count;
    public List items;

    public ItemRecord(String name, int count, List items) {
        this.name = name;
        this.count = count;
        this.items = items;
    }


}
