/*
 * Caches lists under a key made of three classes. Lookups borrow one shared TripleKey and hand it
 * back afterwards instead of allocating a key per call, while stores always create a fresh key.
 */
package app.registry;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import androidx.collection.ArrayMap;

import cachekey.TripleKey;

/**
 * Caches lists keyed by three classes, reusing a single key object for lookups.
 */
public class TripleKeyListCache {
  public final AtomicReference reusableKey = new AtomicReference();
  public final ArrayMap cache = new ArrayMap();

  @SuppressWarnings({"unchecked", "rawtypes"})
  public List get(
      Class first,
      Class second,
      Class third) {
    // getAndSet(null) gives the shared key to one caller at a time; a concurrent caller finds null
    // and builds its own key, so no two threads mutate the same key.
    TripleKey key = (TripleKey) reusableKey.getAndSet(null);
    if (key == null) {
      key = new TripleKey(first, second, third);
    } else {
      key.set(first, second, third);
    }
    List result;
    synchronized (cache) {
      result = (List) cache.get(key);
    }
    // Returns the borrowed key for reuse only after the lookup, so it is never changed while the
    // map is reading it.
    reusableKey.set(key);
    return result;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public void put(
      Class first,
      Class second,
      Class third,
      List result) {
    synchronized (cache) {
      // Stores a new key, because the borrowed key is mutated by later lookups and would corrupt
      // the map entry it is filed under.
      cache.put(new TripleKey(first, second, third), result);
    }
  }
}
