/*
 * Stand-in for the binder callback of the distributed file service (outside this program; no
 * registry serves it). The app's two service clients implement two generations of it, so each
 * event is a no-op unless a client overrides it. The README names it.
 */
package com.oplus.dfs;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface IDfmServiceRemoteCallback extends IInterface {
    default void onDfmStatus(Bundle bundle) {}

    default void onDfmRemoteSupport() {}

    default void onDfmRemoteNotSupport() {}

    default void onDfmRemoteBtConnected() {}

    default void onDfmRemoteMetaData(Bundle bundle) {}

    default void onDfmRemoteFuseMetadataReady() {}

    default void onDfmRemoteP2pChannelConnected() {}

    default void onDfmRemoteFileChanged() {}

    default void onDfmRemoteDeviceDisconnected() {}

    default void onP2pConflict(int state) {}

    default void onRemoteFileChanged() {}

    default void onRemoteSupport() {}

    default void onRemoteNotSupport() {}

    default void onRemoteP2pChannelConnected() {}

    default void onRemoteDeviceDisconnected() {}

    default void onRemoteMetadata(Bundle bundle) {}

    default void onRemoteBtConnected() {}

    default void onRemoteFuseMetadataReady() {}

    abstract class Stub extends Binder implements IDfmServiceRemoteCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
