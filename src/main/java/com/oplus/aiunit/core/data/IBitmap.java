package com.oplus.aiunit.core.data;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * A bitmap an AI unit's frame hands over in process: the holder gives its bitmap back on request.
 */
public interface IBitmap extends IInterface {
    Bitmap getBitmap();

    public abstract class Stub extends Binder implements IBitmap {
        private static final String DESCRIPTOR = "com.oplus.aiunit.core.data.IBitmap";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
