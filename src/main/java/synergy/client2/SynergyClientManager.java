/*
 * Gives callers one object holding the application context and a single client, and routes each
 * call through resolveClient so the client is built again only if construction left it null. Calls
 * pass through unchanged, with open2 and close2 mapping to open and close; results and
 * RemoteExceptions go straight back to the caller.
 */
package synergy.client2;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;

import java.util.List;

import transfer.LocalFileInfo;
import callback.FileTransferCallback;
import callback.SynergyClientDelegate;

/**
 * Facade that forwards every call to one client. A missing client is built once by
 * resolveClient and kept.
 */
public class SynergyClientManager {

    private static final String TAG = "SynergyClientManager";

    public Context context;
    public SynergyClient synergyClient;

    /**
     * With a null context both fields stay null, and resolveClient later passes that null to
     * buildClient, which again returns null.
     */
    public SynergyClientManager(Context context) {
        if (context == null) {
            Log.e(TAG, "SynergyClientManager, context is null");
            return;
        }
        // The application context outlives any activity, so the client and its service binding are
        // not tied to the caller's screen.
        this.context = context.getApplicationContext();
        synergyClient = SynergyClientBuilder.getInstance().buildClient(this.context);
    }

    public void close2() {
        resolveClient(synergyClient).close();
    }

    /**
     * A client built here is stored and reused, so state set on it, such as a delegate or an
     * open binding, is kept for the next call.
     */
    public final SynergyClient resolveClient(SynergyClient client) {
        // Every method here passes the field itself, so this branch runs only when the field is
        // null, which happens when construction got no context.
        if (client == null) {
            Log.e(TAG, "synergyClient is null!");
            if (synergyClient == null) {
                synergyClient = SynergyClientBuilder.getInstance().buildClient(context);
            }
            return synergyClient;
        }
        return client;
    }

    public boolean isSynergyEvent(MotionEvent event) {
        return resolveClient(synergyClient).isSynergyEvent(event);
    }

    public int openFileOnRemote(LocalFileInfo fileInfo) {
        return resolveClient(synergyClient).openFileOnRemote(fileInfo);
    }

    public int dragFiles(List<LocalFileInfo> fileInfoList) {
        return resolveClient(synergyClient).dragFiles(fileInfoList);
    }

    public String getServicePackageName() {
        return resolveClient(synergyClient).getServicePackageName();
    }

    /**
     * The delegate is set on the proxy, which forwards events only once one is set; events raised
     * earlier are dropped.
     */
    public void registerDelegate(SynergyClientDelegate delegate) {
        resolveClient(synergyClient).registerDelegate(delegate);
    }

    public void clearDelegate() {
        resolveClient(synergyClient).clearDelegate();
    }

    /**
     * Before open2 has picked a client, the proxy keeps this callback and registers it during
     * open.
     */
    public void registerFileTransferCallback(FileTransferCallback fileTransferCallback) throws RemoteException {
        resolveClient(synergyClient).registerFileTransferCallback(fileTransferCallback);
    }

    public void unregisterFileTransferCallback(FileTransferCallback fileTransferCallback) throws RemoteException {
        resolveClient(synergyClient).unregisterFileTransferCallback(fileTransferCallback);
    }

    public void linkToDeath(IBinder.DeathRecipient deathRecipient) {
        resolveClient(synergyClient).linkToDeath(deathRecipient);
    }

    public void unlinkToDeath(IBinder.DeathRecipient deathRecipient) {
        resolveClient(synergyClient).unlinkToDeath(deathRecipient);
    }

    public void open2() {
        resolveClient(synergyClient).open();
    }

    public boolean isSynergyEnabled() {
        return resolveClient(synergyClient).isSynergyEnabled();
    }

}
