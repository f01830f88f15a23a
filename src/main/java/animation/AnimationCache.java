/*
 * Shared cache of a_2 values keyed by string, held in an LruCache2 built with 20; a null key makes
 * lookups return null and puts do nothing.
 */
package animation;

import cache.LruCache2;

import com.oplus.anim.a_2;

public class AnimationCache {
    public static final AnimationCache INSTANCE = new AnimationCache();
    public final LruCache2 cache = new LruCache2(20);

    public static AnimationCache getInstance() {
        return INSTANCE;
    }

    public a_2 getAnimation(String key) {
        if (key == null) {
            return null;
        }
        return (a_2) this.cache.get(key);
    }

    public void putAnimation(String key, a_2 comp) {
        if (key != null) {
            this.cache.put(key, comp);
        }
    }
}
