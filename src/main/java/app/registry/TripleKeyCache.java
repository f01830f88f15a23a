package app.registry;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import androidx.collection.ArrayMap;

import decoder.ModelDecoder;

import cachekey.TripleKey;

import load.LoadEntry;
import load.LoadPath;

/**
 * A cache that avoids creating a new {@link TripleKey} on each public method call by caching the key object
 * in the cache implementation rather than requiring the client pass in a key and
 * also supports caching failures.
 */
public class TripleKeyCache {
  public static final LoadPath EMPTY_RESULT =
      new LoadPath(
          Object.class,
          Object.class,
          Object.class,
          Collections.singletonList(
              new LoadEntry(Object.class, Object.class, Object.class, Collections.emptyList(),
                  new ModelDecoder(), null)), null);

  public final ArrayMap cache = new ArrayMap();
  // Create a tuple object once so we don't have to create another one for lookups.
  public final AtomicReference reusableKey = new AtomicReference();

  @SuppressWarnings({"unchecked", "rawtypes"})
  public LoadPath get(
      Class firstClass, Class secondClass, Class thirdClass) {
    TripleKey key = obtainKey(firstClass, secondClass, thirdClass);
    LoadPath result;
    synchronized (cache) {
      result = (LoadPath) cache.get(key);
    }
    // Hands the key back for the next lookup. If another thread already put one back, this
    // replaces it and the other key is dropped.
    reusableKey.set(key);
    return result;
  }

  public final TripleKey obtainKey(Class first, Class second, Class third) {
    // getAndSet(null) hands the shared key to one caller at a time. Any concurrent caller finds
    // null and builds its own key, so no two lookups change the same key.
    TripleKey key = (TripleKey) reusableKey.getAndSet(null);
    if (key == null) {
      key = new TripleKey();
    }
    key.set(first, second, third);
    return key;
  }

  /**
   * Returns whether the given value represents a known failure.
   */
  public boolean isEmptyResult(LoadPath o) {
    return EMPTY_RESULT.equals(o);
  }

  /** Caches the given load path. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void put(
      Class first,
      Class second,
      Class third,
      LoadPath result) {
    synchronized (cache) {
      // A null result is stored as EMPTY_RESULT, so a cached failure differs from a missing entry,
      // which get returns as null. The map gets a new key because the reusable key changes on
      // later lookups.
      cache.put(
          new TripleKey(first, second, third), result == null ? EMPTY_RESULT : result);
    }
  }
}
