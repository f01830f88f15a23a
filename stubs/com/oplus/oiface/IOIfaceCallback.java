// Stand-in for the callback binder interface of the vendor's game-performance system service (oiface),
// which only the phone maker's OS runs. Only the binder stub that OiFaceServiceCallback extends.
package com.oplus.oiface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IOIfaceCallback extends IInterface {
    abstract class Stub extends Binder implements IOIfaceCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
