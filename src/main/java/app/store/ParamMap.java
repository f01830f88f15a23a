/*
 * Thin wrapper over a raw HashMap. putValue replaces any earlier value for the same key, and
 * getValue returns null for a missing key.
 */
package app.store;

import java.util.HashMap;

public class ParamMap {
    public HashMap values;

    public ParamMap() {
        values = new HashMap();
    }

    public void putValue(String key, Object value) {
        values.put(key, value);
    }

    public void clearValues() {
        values.clear();
    }

    public Object getValue(String key) {
        return values.get(key);
    }
}
