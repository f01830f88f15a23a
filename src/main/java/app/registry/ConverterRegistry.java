/*
 * Keeps converters in a list in registration order and returns the first one whose registered type
 * is the requested class or a supertype of it. Both register and find lock on the registry
 * instance, so a lookup never sees the list mid-append.
 */
package app.registry;

import java.util.ArrayList;
import java.util.List;

import codec.Converter;

/**
 * Ordered list of converters, each registered for a type. A lookup returns the first converter
 * whose type accepts the requested class.
 */
public class ConverterRegistry {


    /**
     * Holds Entry objects in registration order; this order alone decides which of several
     * matching converters wins.
     */
    public final List entries = new ArrayList();

    public static final class Entry {
        public final Class type;
        public final Converter converter;

        public Entry(Class type, Converter converter) {
            this.type = type;
            this.converter = converter;
        }

        /**
         * Matches when the registered type is the queried class or one of its supertypes. For
         * example, an entry for Number matches a query for Integer, but an entry for Integer does
         * not match a query for Number.
         */
        public boolean matches(Class clazz) {
            return type.isAssignableFrom(clazz);
        }
    }

    public synchronized void register(Class typeClass, Converter handler) {
        entries.add(new Entry(typeClass, handler));
    }

    /**
     * Scans in registration order, so an entry for Object registered first shadows every later,
     * more specific entry; returns null when nothing matches, including on an empty registry.
     */
    public Converter find(Class typeClass) {
        synchronized (this) {
            int size = entries.size();
            for (int i = 0; i < size; i++) {
                Entry entry = (Entry) entries.get(i);
                if (entry.matches(typeClass)) {
                    return entry.converter;
                }
            }
            return null;
        }
    }
}
