/*
 * Typed view of a request map's scheme, host and path entries. It is built on WeakParams, so reads
 * and writes go straight into the caller's map.
 */
package app.sdk.core;

import com.fenrenia.oaps.OapsNotFoundException;

import java.util.Map;

public class UriParams extends WeakParams
{
    public UriParams(final Map map) {
        super(map);
    }
    
    public static UriParams of(final Map map) {
        return new UriParams(map);
    }
    
    /**
     * Returns "" when the key is absent, but null when the underlying map is no longer reachable;
     * TextUtils.isEmpty treats both the same.
     */
    public final String getHost() {
        try {
            return (String)super.get("host");
        }
        catch (OapsNotFoundException ex) {
            return "";
        }
    }
    
    public final String getPath() {
        try {
            return (String)super.get("path");
        }
        catch (OapsNotFoundException ex) {
            return "";
        }
    }
    
    public final String getScheme() {
        try {
            return (String)super.get("scheme");
        }
        catch (OapsNotFoundException ex) {
            return "";
        }
    }
    
    /**
     * Setters return this for chaining, as in of(map).setHost(h).setPath(p).
     */
    public final UriParams setHost(final String s) {
        return (UriParams)super.put("host", s);
    }
    
    public final UriParams setPath(final String s) {
        return (UriParams)super.put("path", s);
    }
    
    public final UriParams setScheme(final String s) {
        return (UriParams)super.put("scheme", s);
    }
}
