package app.result;

import java.util.HashMap;
import java.util.List;

/**
 * Holds the given list and map as passed, without copying either.
 */
public class ItemsAndIndex {
    public List items;
    public HashMap index;

    public ItemsAndIndex(List items, HashMap index) {
        this.items = items;
        this.index = index;
    }
}
