/*
 * Binder interface whose single call registers a callback and returns a boolean.
 */
package com.velvatra.thumbnail;

import android.os.IInterface;
import android.os.RemoteException;

public interface OfficeAidlInterface extends IInterface {
    boolean registerCallback(OfficeCallbackAidlInterface callback) throws RemoteException;
}
