/*
 * Wraps a bound Android service behind the client interface. open binds by intent to a package
 * chosen from another package's meta-data, and the ServiceConnection then stores the binder proxy,
 * passes both routers to it and reports onOpen to the inherited delegate. All methods share the
 * service, bound flag and routers. Remote calls made before the connection return -3 or do
 * nothing. Callback registration is the exception: it is kept on the router and sent when the
 * connection comes up. close works in the reverse order: onClose first, then the routers go to f5
 * and f2, then unbind.
 */
package synergy.client2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.oplus.synergy.api.FileInfo;
import com.oplus.synergy.api.ISynergyService;
import com.heytap.synergy.api.router.SynergyFileTransferCallbackRouter;
import com.heytap.synergy.api.router.SynergyResponseCallbackRouter;

import java.util.List;

import transfer.LocalFileInfo;
import callback.FileTransferCallback;
import callback.SynergyClientDelegate;

public class ServiceSynergyClient extends BaseSynergyClient {

    /**
     * Binder proxy, set in onServiceConnected and cleared on disconnect or close; every remote
     * call checks it for null first.
     */
    public ISynergyService service;
    /**
     * True only between a non-null connection and the next disconnect or close; open and close
     * branch on it, and callback changes reach the service only while it is set.
     */
    public boolean bound;
    /**
     * Both routers are created once and reused across every bind, so an app callback set on
     * fileTransferRouter is handed over again after a reconnect.
     */
    public SynergyFileTransferCallbackRouter fileTransferRouter;
    public SynergyResponseCallbackRouter responseRouter;


    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("SynergyClient", "onServiceConnected");
            // Stub.asInterface gives null for a null binder; then bound stays false and no onOpen
            // is sent.
            ServiceSynergyClient.this.service = ISynergyService.Stub.asInterface(service);
            ISynergyService iSynergyService = ServiceSynergyClient.this.service;
            if (iSynergyService != null) {
                ServiceSynergyClient.this.bound = true;

                // If c3 throws, f3 is skipped, yet onOpen below is still delivered.
                try {
                    iSynergyService.c3(fileTransferRouter);
                    ServiceSynergyClient.this.service.f3(responseRouter);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                // When open had to bind first, this is the only place the delegate learns the
                // connection is up.
                SynergyClientDelegate synergyClientManagerDelegate = ServiceSynergyClient.this.delegate;
                if (synergyClientManagerDelegate != null) {
                    synergyClientManagerDelegate.onOpen();
                }
            } else {
                Log.e("SynergyClient", "onServiceConnected but ISynergyService is null");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("SynergyClient", "onServiceDisconnected");
            ServiceSynergyClient.this.service = null;
            ServiceSynergyClient.this.bound = false;

            SynergyClientDelegate synergyClientManagerDelegate = ServiceSynergyClient.this.delegate;
            if (synergyClientManagerDelegate != null) {
                synergyClientManagerDelegate.onClose();
            }
        }
    };



    /**
     * The routers exist before any binding, which lets registerFileTransferCallback store a
     * callback on them before open.
     */
    public ServiceSynergyClient(Context context) {
        super(context);
        fileTransferRouter = new SynergyFileTransferCallbackRouter();
        responseRouter = new SynergyResponseCallbackRouter();
    }

    @Override
    public String getTag() {
        return "SynergyClient";
    }

    /**
     * Needs a registered delegate; without one nothing is bound. When not yet bound, onOpen
     * arrives later through the connection; when already bound, it is sent at once. bound stays
     * false until the connection arrives, so a second open in that window calls bindService again.
     */
    @Override
    public void open() {
        Log.d("SynergyClient", "open mIsBind:" + bound);

        if (delegate == null) {
            Log.d("SynergyClient", "not register SynergyClientManagerDelegate");
            return;
        }

        if (!bound) {
            // Setting both action and package keeps the intent explicit, as bindService requires.
            Intent intent = new Intent();
            intent.setAction("com.oplus.synergy.service.command");
            intent.setPackage(getServicePackageName());
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            return;
        }

        SynergyClientDelegate synergyClientManagerDelegate = this.delegate;
        if (synergyClientManagerDelegate != null) {
            synergyClientManagerDelegate.onOpen();
        }
    }

    @Override
    public void close() {
        Log.d("SynergyClient", "close mIsBind:" + bound);

        // bound is cleared first, so a repeated close() sends no second onClose. unbindService does not trigger
        // onServiceDisconnected, so onClose is sent here by hand, before the routers are removed.
        if (bound) {
            bound = false;
            SynergyClientDelegate synergyClientManagerDelegate = this.delegate;
            if (synergyClientManagerDelegate != null) {
                synergyClientManagerDelegate.onClose();
            }
            // f5 and f2 receive the same router objects that c3 and f3 got when the connection
            // came up; service is still non-null here because bound was true.
            try {
                service.f5(fileTransferRouter);
                service.f2(responseRouter);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            context.unbindService(connection);
            service = null;
        } else {
            // Not bound covers both an already closed client and a bind still waiting for its
            // connection. unbindService throws IllegalArgumentException for a connection that is
            // not registered, which is caught below.
            Log.d("SynergyClient", "is closing");
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                Log.d("SynergyClient", "connection not registered");
            }
        }
    }

    /**
     * Recomputed on every call by reading package meta-data, so the intent built in open follows
     * the flag as currently installed.
     */
    @Override
    public String getServicePackageName() {
        if(isMergeFlagSet(context)){
            return "com.oplus.linker";
        }
        return "com.oplus.synergy";
    }

    /**
     * Reads the merge flag from the linker package's meta-data.
     */
    private boolean isMergeFlagSet(Context context) {
        // A missing package, a null meta-data bundle or any other failure is caught and read as
        // false; Bundle.getBoolean also gives false when the key is absent.
        try {
            PackageManager manager = context.getPackageManager();
            if (manager != null) {
                ApplicationInfo info = manager.getApplicationInfo("com.oplus.linker", PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                boolean result = metaData.getBoolean("heysynergy_op_merge");
                Log.d("SynergyClient", "merge flag result -> " + result);
                return result;
            }
        } catch (Exception e) {
            Log.e("SynergyClient", "get package error" + e);
        }
        return false;
    }

    /**
     * Returns -3 when not connected or when the remote call throws; otherwise whatever b1 returns
     * for the FileInfo built by fromBean.
     */
    @Override
    public int openFileOnRemote(LocalFileInfo fileInfo) {
        if (service == null) {
            return -3;
        }
        try {
            return service.b1(FileInfo.fromBean(fileInfo));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -3;
    }

    /**
     * Same -3 rule as openFileOnRemote, but the list goes to q unconverted.
     */
    @Override
    public int dragFiles(List<LocalFileInfo> fileInfoList) {
        if (service == null) {
            return -3;
        }
        try {
            return service.q(fileInfoList);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -3;
    }

    /**
     * The callback is stored on the router even while unbound, and onServiceConnected later hands
     * that router over, so registering before open still takes effect; when bound, c3 gets the
     * same router again.
     */
    @Override
    public void registerFileTransferCallback(FileTransferCallback fileTransferCallback) throws RemoteException {
        if (fileTransferRouter == null) {
            return;
        }
        fileTransferRouter.setAppCallback(fileTransferCallback);
        if (service != null && bound) {
            service.c3(fileTransferRouter);
        }
    }

    /**
     * The router's app callback is cleared even while unbound, so a later connection hands over a
     * router with none set; f5 is called only while bound.
     */
    @Override
    public void unregisterFileTransferCallback(FileTransferCallback fileTransferCallback) throws RemoteException {
        if (fileTransferRouter == null) {
            return;
        }
        fileTransferRouter.setAppCallback(null);
        if (service != null && bound) {
            service.f5(fileTransferRouter);
        }
    }

    /**
     * Does nothing before the connection. The recipient is attached to the current binder object
     * only, so after a reconnect it has to be linked again; a RemoteException, thrown when that
     * binder is already dead, is only printed.
     */
    @Override
    public void linkToDeath(IBinder.DeathRecipient deathRecipient) {
        if (service != null) {
            try {
                Log.d("SynergyClientManager", "linkToDeath");
                service.asBinder().linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When service is null, for example after close, the call does nothing.
     */
    @Override
    public void unlinkToDeath(IBinder.DeathRecipient deathRecipient) {
        Log.d("SynergyClientManager", "unlinkToDeath");
        if (service != null) {
            service.asBinder().unlinkToDeath(deathRecipient, 0);
        }
    }
}
