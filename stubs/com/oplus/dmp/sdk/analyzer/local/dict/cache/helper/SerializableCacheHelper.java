/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): dictionary caches kept as serialised Java objects.
 */
package com.oplus.dmp.sdk.analyzer.local.dict.cache.helper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializableCacheHelper<T> implements ICacheObjectHelper<T> {
    @Override
    @SuppressWarnings("unchecked")
    public T getCache(String path) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            return null;
        }
    }

    @Override
    public boolean putCache(String path, T cache) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(cache);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
