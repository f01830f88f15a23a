// Stand-in for the office app's per-thumbnail result binder interface (see IOfficeLiteService).
package cn.norvavio.moffice.snapshotv2.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface SnapshotCallback extends IInterface {
    void onResult(boolean success, Bundle bundle);

    abstract class Stub extends Binder implements SnapshotCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
