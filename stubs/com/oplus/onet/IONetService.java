/*
 * Stand-in for the device-connect SDK (outside this program; no registry serves it): the binder contract of the device-connect system service. asInterface answers null when the service is absent.
 * The README names it.
 */
package com.oplus.onet;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.oplus.onet.callback.IAbilityCallback;
import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.callback.INearbyDevicesCallback;

import java.util.List;

public interface IONetService extends IInterface {
    boolean checkCapability(String name, int ability) throws RemoteException;

    int checkPermission(String name, int permission) throws RemoteException;

    void deInit() throws RemoteException;

    String getDeviceKey(Bundle bundle) throws RemoteException;

    List getDevicesByFilter(int filter, Bundle bundle) throws RemoteException;

    List getDevicesByIds(int type, List ids, Bundle bundle) throws RemoteException;

    List getDevicesWithOptions(Bundle options) throws RemoteException;

    Bundle invokeService(String service, String method, String arg, Bundle bundle) throws RemoteException;

    void registerAbilityCallback(IAbilityCallback callback) throws RemoteException;

    void registerNearbyCallback(INearbyDevicesCallback callback) throws RemoteException;

    void release() throws RemoteException;

    boolean sendRawData(byte[] data, String deviceId, int type) throws RemoteException;

    void setLinkManager(ILinkManager linkManager) throws RemoteException;

    abstract class Stub {
        public static IONetService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(IONetService.class.getName());
            return local instanceof IONetService ? (IONetService) local : null;
        }
    }
}
