/*
 * Holds two concurrent maps keyed by name, one for providers and one for channels; each lookup
 * method reads its map and returns null.
 */
package app.router;

import java.util.concurrent.ConcurrentHashMap;

public class ProviderRegistry implements com.heytap.epona.g_2 {
    public final ConcurrentHashMap providers = new ConcurrentHashMap<>();
    public final ConcurrentHashMap channels = new ConcurrentHashMap<>();

    @Override
    public com.heytap.epona.b_2 a(String str) {
        this.providers.get(str);
        return null;
    }

    @Override
    public sb.a_2 b(String str) {
        this.channels.get(str);
        return null;
    }
}
