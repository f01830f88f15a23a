/*
 * Base class for accessors that read and write a caller-owned map through a WeakReference, so the
 * wrapper never keeps the map alive and the caller must hold it while in use. Typed getters
 * convert stored values and report a missing key with OapsNotFoundException. Once the map is gone,
 * put does nothing and toMap returns an empty map.
 */
package app.sdk.core;

import com.fenrenia.oaps.OapsNotFoundException;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class WeakParams
{
    public WeakReference mapRef;
    
    public WeakParams(final Map m) {
        this.mapRef = new WeakReference(m);
    }
    
    /**
     * A key that is absent or mapped to null throws, but a cleared reference returns null without
     * throwing.
     */
    public final Object get(final String s) throws OapsNotFoundException {
        if (this.mapRef != null) {
            final Map map = (Map) this.mapRef.get();
            if (map != null) {
                Object o;
                if ((o = map.get(s)) == null) {
                    throw new OapsNotFoundException(s);
                }
                return o;
            }
        }
        return null;
    }
    
    /**
     * Any failure, including the null returned for a cleared map, becomes OapsNotFoundException.
     * Non-Boolean values go through parseBoolean, so only "true" in any letter case gives true,
     * and "yes" gives false.
     */
    public final boolean getBoolean(final String s) throws OapsNotFoundException {
        try {
            final Object value = this.get(s);
            if (value instanceof Boolean) {
                return (boolean) value;
            }
            return Boolean.parseBoolean(value.toString());
        }
        catch (Throwable t) {
            throw new OapsNotFoundException(s);
        }
    }
    
    /**
     * Numbers are narrowed with intValue, so 3.9 gives 3. Other values must parse as decimal text
     * such as "42"; otherwise the key is reported as not found.
     */
    public final int getInt(final String s) throws OapsNotFoundException {
        try {
            final Object value = this.get(s);
            if (value instanceof Number) {
                return ((Number)value).intValue();
            }
            return Integer.parseInt(value.toString());
        }
        catch (Throwable t) {
            throw new OapsNotFoundException(s);
        }
    }
    
    /**
     * Follows the same rules as getInt, with the long range.
     */
    public final long getLong(final String s) throws OapsNotFoundException {
        try {
            final Object value = this.get(s);
            if (value instanceof Number) {
                return ((Number)value).longValue();
            }
            return Long.parseLong(value.toString());
        }
        catch (Throwable t) {
            throw new OapsNotFoundException(s);
        }
    }
    
    public final Map toMap() {
        final HashMap hashMap = new HashMap();
        if (this.mapRef != null) {
            final Map map = (Map)this.mapRef.get();
            if (map != null) {
                // Everything except the URI parts is a query parameter
                for (final Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    if (entry.getKey().equals("scheme")) {
                        continue;
                    }
                    if (entry.getKey().equals("host")) {
                        continue;
                    }
                    if (entry.getKey().equals("path")) {
                        continue;
                    }
                    hashMap.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return hashMap;
    }
    
    /**
     * The write is silently dropped once the map is gone; the method returns this for chaining.
     */
    public final WeakParams put(final String s, final Object o) {
        if (this.mapRef != null) {
            final Map map = (Map) this.mapRef.get();
            if (map != null) {
                map.put(s, o);
            }
        }
        return this;
    }
    
    /**
     * Renders each entry as [key:value] in map order. Keys must be Strings, or the cast throws.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        if (this.mapRef != null) {
            final Map map = (Map) this.mapRef.get();
            if (map != null) {
                for (final Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    sb.append("[");
                    sb.append((String)entry.getKey());
                    sb.append(":");
                    sb.append(String.valueOf(entry.getValue()));
                    sb.append("]");
                }
            }
        }
        return sb.toString();
    }
}
