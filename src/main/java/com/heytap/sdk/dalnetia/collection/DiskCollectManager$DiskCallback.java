/*
 * Abstract Binder base for collection callbacks; a concrete subclass supplies both callback
 * methods.
 */
package com.heytap.sdk.dalnetia.collection;

public abstract class DiskCollectManager$DiskCallback extends ICollectCallback.Stub {
}
