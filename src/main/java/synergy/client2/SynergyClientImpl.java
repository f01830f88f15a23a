/*
 * Binds to the synergy service for the PC-connection client, inheriting its enabled checks and
 * event test from BaseSynergyClient. Two flags track the binding: bindRequested from the
 * bindService request onward, and isBound only once onServiceConnected yields a proxy. This lets
 * close release a bind that never connected. On connect the client registers two callback routers
 * and tells the delegate onOpen; disconnect or close tells it onClose.
 */
package synergy.client2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.oplus.synergy.api.FileInfo;
import com.oplus.synergy.api.ISynergyService;
import com.heytap.synergy.api.router.SynergyFileTransferCallbackRouter;
import com.heytap.synergy.api.router.SynergyResponseCallbackRouter;

import java.util.List;

import callback.FileTransferCallback;
import transfer.LocalFileInfo;

public class SynergyClientImpl extends BaseSynergyClient {

    public ISynergyService service;
    /**
     * Set and cleared together with service, so isBound being true implies service is non-null,
     * which close relies on.
     */
    public boolean isBound;
    /**
     * Set when bindService is requested, and cleared when the binding is released in close.
     */
    private boolean bindRequested;
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d("SynergyClient", "onServiceConnected");
            service = ISynergyService.Stub.asInterface(binder);
            if (service != null) {
                // A null proxy leaves isBound false, so a later open binds again.
                isBound = true;
                try {
                    service.c3(fileTransferCallback);
                    service.f3(responseCallback);
                } catch (RemoteException exception) {
                    exception.printStackTrace();
                }
                if (delegate != null) {
                    delegate.onOpen();
                }
            } else {
                Log.e("SynergyClient", "onServiceConnected but ISynergyService is null");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("SynergyClient", "onServiceDisconnected");
            // bindRequested stays set, so the binding remains registered and a later close unbinds
            // it through the bindRequested branch.
            service = null;
            isBound = false;
            if (delegate != null) {
                delegate.onClose();
            }
        }

    };

    public SynergyFileTransferCallbackRouter fileTransferCallback = new SynergyFileTransferCallbackRouter();
    public SynergyResponseCallbackRouter responseCallback = new SynergyResponseCallbackRouter();

    public SynergyClientImpl(Context context) {
        super(context);
    }

    @Override
    public String getTag() {
        return "SynergyClient";
    }

    @Override
    public void open() {
        Log.d("SynergyClient", "open mIsBind:" + isBound);
        // Without a delegate nothing is bound; when unbound, onOpen arrives later from
        // onServiceConnected, and when bound the delegate is told at once.
        if (delegate == null) {
            Log.d("SynergyClient", "not register SynergyClientManagerDelegate");
            return;
        }
        if (!isBound) {
            Intent intent = new Intent();
            intent.setAction("com.heytap.synergy.service.command");
            intent.setPackage("com.heytap.synergy");
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            bindRequested = true;
            return;
        }
        delegate.onOpen();
    }

    @Override
    public void close() {
        Log.d("SynergyClient", "close mIsBind:" + isBound);
        if (isBound) {
            // The delegate hears onClose before the routers are unregistered and the service is
            // unbound.
            isBound = false;
            if (delegate != null) {
                delegate.onClose();
            }
            try {
                service.f5(fileTransferCallback);
                service.f2(responseCallback);
            } catch (RemoteException exception) {
                exception.printStackTrace();
            }
            context.unbindService(serviceConnection);
            // After the unbind the proxy is dropped and both flags are false.
            service = null;
            bindRequested = false;
        } else if (bindRequested) {
            bindRequested = false;
            context.unbindService(serviceConnection);
        } else {
            // Neither flag is set and there is nothing to release; a second close ends here.
            Log.d("SynergyClient", "is closing");
        }
    }

    @Override
    public void registerFileTransferCallback(final FileTransferCallback callback) throws RemoteException {
        // The router field is public and not final, so it is checked before use.
        if (fileTransferCallback == null) {
            return;
        }

        // The router converts between the service's FileInfo and LocalFileInfo itself, as for the
        // other synergy clients.
        fileTransferCallback.setAppCallback(callback);

        // When not connected, onServiceConnected later registers this same router, carrying the
        // callback set above.
        if (service != null && isBound) {
            service.c3(fileTransferCallback);
        }
    }

    @Override
    public void unregisterFileTransferCallback(FileTransferCallback callback) throws RemoteException {
        if (fileTransferCallback == null) {
            return;
        }
        fileTransferCallback.setAppCallback(null);
        // f5 is the same call close uses to drop this router.
        if (service != null && isBound) {
            service.f5(fileTransferCallback);
        }
    }

    @Override
    public void linkToDeath(IBinder.DeathRecipient callback) {
        // With no service this does nothing; flags are 0.
        if (service != null) {
            try {
                Log.d("SynergyClientManager", "linkToDeath");
                service.asBinder().linkToDeath(callback, 0);
            } catch (RemoteException exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void unlinkToDeath(IBinder.DeathRecipient callback) {
        Log.d("SynergyClientManager", "unlinkToDeath");
        if (service != null) {
            service.asBinder().unlinkToDeath(callback, 0);
        }
    }

    @Override
    public int openFileOnRemote(LocalFileInfo fileInfo) {
        // Returns -3 when not connected or when the remote call throws; otherwise it returns the
        // service's own result.
        if (service == null) {
            return -3;
        }
        try {
            return service.b1(FileInfo.fromBean(fileInfo));
        } catch (RemoteException exception) {
            exception.printStackTrace();
        }
        return -3;
    }

    @Override
    public int dragFiles(List<LocalFileInfo> list) {
        if (service == null) {
            return -3;
        }
        try {
            // Unbound or failed calls return -3.
            return service.q(list);
        } catch (RemoteException exception) {
            exception.printStackTrace();
        }
        return -3;
    }

    @Override
    public String getServicePackageName() {
        // Matches the package set on the bind intent in open.
        return "com.heytap.synergy";
    }

}
