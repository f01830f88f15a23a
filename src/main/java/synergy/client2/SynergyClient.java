package synergy.client2;

import android.os.IBinder;
import android.os.RemoteException;
import android.view.MotionEvent;

import java.util.List;

import callback.FileTransferCallback;
import callback.SynergyClientDelegate;
import transfer.LocalFileInfo;

/**
 * Contract shared by both clients; in the implementations shown, the int results are -3 when
 * unbound or when the remote call fails.
 */
public interface SynergyClient {

    void open();

    void close();

    void release();

    void addFileCallback(FileTransferCallback callback) throws RemoteException;

    void removeFileCallback(FileTransferCallback callback) throws RemoteException;

    void linkToDeath2(IBinder.DeathRecipient callback);

    void unlinkToDeath2(IBinder.DeathRecipient callback);

    int openFileOnRemote(LocalFileInfo fileInfo);

    int dragFileOnRemote(List fileInfoList);

    void setDelegate(SynergyClientDelegate delegate);

    String getPackageName();

    boolean isSynergyEvent(MotionEvent event);

    boolean isSynergyEnabled();

}
