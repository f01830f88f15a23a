/*
 * Stand-in for the binder contract of the distributed file service (a system service outside this
 * program; no registry serves it). asInterface answers null when the service is absent. The
 * README names it.
 */
package com.oplus.dfs;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDfsService extends IInterface {
    void runDfmService(Bundle bundle, IDfmServiceRemoteCallback callback) throws RemoteException;

    void runDfm(Bundle bundle, IDfmServiceRemoteCallback callback) throws RemoteException;

    Bundle getRemoteFileListInfo(String path) throws RemoteException;

    abstract class Stub {
        public static IDfsService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(IDfsService.class.getName());
            return local instanceof IDfsService ? (IDfsService) local : null;
        }
    }
}
