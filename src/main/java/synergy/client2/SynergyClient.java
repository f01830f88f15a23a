/*
 * Contract for a synergy client: an open/close lifecycle reported to a registered delegate,
 * file-transfer callback and binder-death registration, remote open and drag of local files
 * returning int codes, and checks of whether an input event or the current state belongs to
 * synergy.
 */
package synergy.client2;

import android.os.IBinder;
import android.os.RemoteException;
import android.view.MotionEvent;

import java.util.List;

import callback.FileTransferCallback;
import callback.SynergyClientDelegate;
import transfer.LocalFileInfo;

public interface SynergyClient {

    void open();

    void close();

    void registerFileTransferCallback(FileTransferCallback callback) throws RemoteException;

    void unregisterFileTransferCallback(FileTransferCallback callback) throws RemoteException;

    void linkToDeath(IBinder.DeathRecipient callback);

    void unlinkToDeath(IBinder.DeathRecipient callback);

    int openFileOnRemote(LocalFileInfo fileInfo);

    int dragFiles(List<LocalFileInfo> fileInfoList);

    void registerDelegate(SynergyClientDelegate delegate);

    void clearDelegate();

    String getServicePackageName();

    boolean isSynergyEvent(MotionEvent event);

    boolean isSynergyEnabled();

}
