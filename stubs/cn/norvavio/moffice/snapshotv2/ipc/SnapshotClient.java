// Stand-in for the office app's client-callback binder interface (see IOfficeLiteService).
package cn.norvavio.moffice.snapshotv2.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface SnapshotClient extends IInterface {
    void onSnapshotResult(boolean success, SnapshotClientCallback callback, Bundle bundle);

    void onSnapshotProgress(boolean success, SnapshotClientCallback callback, Bundle bundle);

    void onSnapshotComplete(boolean success, SnapshotClientCallback callback, Bundle bundle);

    abstract class Stub extends Binder implements SnapshotClient {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
