/*
 * Groups handler entries into named buckets and answers input/output queries by walking the
 * buckets in the order held by keys, then each bucket's entries in insertion order. The bucket map
 * and the key list are shared state, and every public method locks on the registry instance. A
 * bucket is created lazily on first add, and reorder only rearranges keys, so the priority of
 * buckets can change without touching their contents.
 */
package app.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import codec.Mapper;

/**
 * Handlers grouped into named buckets; the order of the buckets decides the order of
 * lookup results.
 */
public class MultiKeyRegistry {

    /**
     * Maps a bucket name to its List of Entry objects.
     */
    public final Map entries = new HashMap();
    /**
     * Bucket names in priority order; lookups follow this list, not the map's own iteration order.
     */
    public final List keys = new ArrayList();

    public static class Entry {
        public final Class input;
        public final Class output;
        public final Mapper value;

        public Entry(Class input, Class output, Mapper value) {
            this.input = input;
            this.output = output;
            this.value = value;
        }

        /**
         * Matches when the entry accepts the requested input (its input is the same class or a
         * supertype) and yields something usable as the requested output (its output is the same
         * class or a subtype). For example, an entry (Object, String) matches a query (Integer,
         * CharSequence).
         */
        public boolean is(Class i, Class o) {
            return input.isAssignableFrom(i) && o.isAssignableFrom(output);
        }
    }

    public synchronized void add3(String type, Mapper handler, Class input, Class output) {
        tupleList(type).add(new Entry(input, output, handler));
    }

    /**
     * Appends the name to keys on first use, so a new bucket gets the lowest priority; returns the
     * live list, so callers adding to it change the registry directly.
     */
    public final synchronized List tupleList(String type) {
        if (!keys.contains(type)) {
            keys.add(type);
        }
        List tupleList = (List) entries.get(type);
        if (tupleList == null) {
            tupleList = new ArrayList();
            entries.put(type, tupleList);
        }
        return tupleList;
    }

    /**
     * Returns the distinct output classes of matching entries, each kept at the position where it
     * first appears in bucket order.
     */
    public synchronized List collectUnique(Class input, Class output) {
        List result = new ArrayList();
        for (String type : (List<String>) keys) {
            List list = (List) entries.get(type);
            if (list == null) {
                continue;
            }
            for (Entry e : (List<Entry>) list) {
                if (e.is(input, output) && !result.contains(e.output)) {
                    result.add(e.output);
                }
            }
        }
        return result;
    }

    /**
     * Get all of the handlers willing to this input/output combo.
     * The mapping order is defined by priorities of the types.
     *
     * @return A non-null list of valid handlers sorted by the mapping order from
     * {@link #keys} defines.
     */
    public synchronized List collectValues(Class input, Class output) {
        List filtered = new ArrayList();
        for (String key : (List<String>) keys) {
            List innerList = (List) entries.get(key);
            // Skipped because reorder can place a name in keys that never had a bucket created.
            if (innerList == null) {
                continue;
            }
            for (Entry val : (List<Entry>) innerList) {
                if (val.is(input, output)) {
                    filtered.add(val.value);
                }
            }
        }
        return filtered;
    }

    /**
     * Puts the given names first, in the given order, then the previous names not listed, in their
     * previous relative order. For example, keys [a, b, c] and typeOrder [c, x] give [c, x, a, b].
     */
    public synchronized void reorder(List typeOrder) {
        List internal = new ArrayList(keys);
        keys.clear();
        for (String newType : (List<String>) typeOrder) {
            keys.add(newType);
        }
        // Iterates the snapshot taken before clearing, since keys itself now holds only the new
        // order.
        for (String oldType : (List<String>) internal) {
            if (!typeOrder.contains(oldType)) {
                keys.add(oldType);
            }
        }
    }
}
