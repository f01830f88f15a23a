package app.registry;

import java.util.ArrayList;
import java.util.List;

import codec.Factory;

/**
 * Ordered list of handlers, each registered for a type. A lookup returns the first handler
 * whose type accepts the requested class.
 */
public class ClassRegistry {

    public final List entries = new ArrayList();

    public static final class Entry {
        public final Class type;
        public final Factory handler;

        public Entry(Class type, Factory handler) {
            this.type = type;
            this.handler = handler;
        }

        public boolean matches(Class clazz) {
            return type.isAssignableFrom(clazz);
        }
    }

    public synchronized void register(Class typeClass, Factory handler) {
        entries.add(new Entry(typeClass, handler));
    }

    /**
     * Scans in registration order, so a supertype registered earlier wins over a narrower type
     * added later. Returns null when no registered type accepts the class.
     */
    public synchronized Factory find(Class typeClass) {
        for (int i = 0, size = entries.size(); i < size; i++) {
            Entry entry = (Entry) entries.get(i);
            if (entry.matches(typeClass)) {
                return entry.handler;
            }
        }
        return null;
    }
}
