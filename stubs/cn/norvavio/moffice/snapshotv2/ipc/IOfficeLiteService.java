// Stand-in for the binder interface of the office app's lite snapshot service (another program):
// only the calls SnapshotConnector makes. In-process binders only; the office app is not rebuilt.
package cn.norvavio.moffice.snapshotv2.ipc;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOfficeLiteService extends IInterface {
    String DESCRIPTOR = "cn.norvavio.moffice.snapshotv2.ipc.IOfficeLiteService";

    void registerCallback(SnapshotClient client) throws RemoteException;

    void generateThumbnail(SnapshotCallback callback, Uri uri, String outputPath, Bundle extras) throws RemoteException;

    void killProcess(Bundle extras) throws RemoteException;

    abstract class Stub extends Binder implements IOfficeLiteService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service's interface when it lives in this process, else null. */
        public static IOfficeLiteService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOfficeLiteService ? (IOfficeLiteService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
