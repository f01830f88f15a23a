/*
 * Pairs a list of recent-file entities with a map from string keys to integers, and the
 * constructor stores both references as given, without copying them.
 */
package app.result;

import java.util.HashMap;
import java.util.List;

public class ItemsAndIndex {
    public List<RecentFileEntity> mEntities;
    public HashMap<String, Integer> mIndex;

    public ItemsAndIndex(List<RecentFileEntity> items, HashMap<String, Integer> index) {
        this.mEntities = items;
        this.mIndex = index;
    }
}
