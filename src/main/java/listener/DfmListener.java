package listener;

import app.dfs.DfsFileEntry;
import com.oplus.dfs.util.inf.FileDisconnectReason;

/**
 * Events of the distributed file service's connection to the other device, as DfsManager reports
 * them to DFMManager. The P2P events come from the connection itself and default to nothing.
 */
public interface DfmListener {
    void onDfsServiceConnected();

    void onRemoteSupported();

    void onRemoteMetaData(DfsFileEntry deviceInfo);

    void onRemoteFileReady();

    void onRemoteFileChanged();

    void onFileDisconnect(FileDisconnectReason reason);

    void onRemoteDeviceDisconnected();

    void onServiceStartFailed();

    void onDfsDeath();

    default void onP2PConnectionConflict(int code) {
    }

    default void onP2PUsed() {
    }
}
