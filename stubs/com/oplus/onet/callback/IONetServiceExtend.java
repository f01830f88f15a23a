/*
 * Stand-in for the device-connect SDK (outside this program; no registry serves it): the extended device-connect service contract that the app's adapter (IONetServiceExtendImpl) fills.
 * The README names it.
 */
package com.oplus.onet.callback;

import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.ResultReceiver;
import com.oplus.onet.dbr.IDbrEventCallback;
import com.oplus.onet.dbr.IFileTransferResultCallback;
import com.oplus.onet.dbr.IResultCallback;
import com.oplus.onet.dbs.DbsMessage;
import com.oplus.onet.dbs.IDbsEventCallback;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.lan.SocketQos;
import com.oplus.onet.link.ONetConnectOption;
import com.oplus.onet.wrapper.ONetAdvertiseSetting;
import com.oplus.onet.wrapper.ONetScanOption;
import com.oplus.onet.wrapper.QrCodeRequestOption;
import java.util.List;

public abstract class IONetServiceExtend extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }

    public abstract void registerDbrCallback(IDbrEventCallback callback);

    public abstract boolean checkCapability(String str, int i) throws RemoteException;

    public abstract int checkPermission(String str, int i) throws RemoteException;

    public abstract boolean isEnabled();

    public abstract void configureFeatures(int[] iArr, boolean z, Bundle bundle);

    public abstract void setEnabled(int i, boolean z);

    public abstract Bundle requestData(String str, String str2, Bundle bundle);

    public abstract int getDeviceStatus(ONetDevice oNetDevice, int i);

    public abstract void sendCommand(byte[] bArr, IResultCallback iResultCallback);

    public abstract void initialize();

    public abstract void stopAllServices();

    public abstract Bundle invokeService(String str, String str2, String str3, Bundle bundle) throws RemoteException;

    public abstract void notifyEvent(String str, Bundle bundle);

    public abstract void clearListeners();

    public abstract void setConfig(String str, String str2);

    public abstract boolean startAdvertise(ONetAdvertiseSetting oNetAdvertiseSetting, IONetAdvertiseCallback iONetAdvertiseCallback);

    public abstract boolean stopAdvertise(IONetAdvertiseCallback iONetAdvertiseCallback);

    public abstract void startScan(ONetScanOption oNetScanOption, IONetScanCallback iONetScanCallback);

    public abstract void stopScan(IONetScanCallback iONetScanCallback);

    public abstract void requestQrCode(QrCodeRequestOption qrCodeRequestOption, IQrCodeMessageCallback iQrCodeMessageCallback);

    public abstract List getRegisteredIds();

    public abstract void unsubscribeTopics(List list, Bundle bundle, IDbsEventCallback iDbsEventCallback);

    public abstract void registerNearbyCallback(INearbyDevicesCallback iNearbyDevicesCallback);

    public abstract void setAutoConnect(boolean z);

    public abstract void connectDevice(ONetDevice oNetDevice, ONetConnectOption oNetConnectOption);

    public abstract void bindAlias(String str, String str2);

    public abstract void postEvent(String str, Bundle bundle);

    public abstract void reconnectDevice(ONetDevice oNetDevice, ONetConnectOption oNetConnectOption);

    public abstract boolean sendRawData(byte[] bArr, String str, int i) throws RemoteException;

    public abstract void sendDbsMessage(DbsMessage dbsMessage, Bundle bundle, IDbsEventCallback iDbsEventCallback);

    public abstract List getTrustedIds();

    public abstract void disconnectDevice(ONetDevice oNetDevice, ONetConnectOption oNetConnectOption);

    public abstract void registerAccountStateCallback(IAccountStateCallback iAccountStateCallback);

    public abstract void sendUri(String str, Uri uri);

    public abstract void setLinkManager(ILinkManager iLinkManager);

    public abstract void reset();

    public abstract void registerPermissionCallback(IPermissionCallback iPermissionCallback);

    public abstract void release();

    public abstract ONetDevice parseDevice(byte[] bArr);

    public abstract ONetDevice getDeviceById(int i);

    public abstract String getDeviceKey(Bundle bundle) throws RemoteException;

    public abstract void removeDeviceById(String str);

    public abstract List getDevicesWithOptions(Bundle bundle);

    public abstract SocketQos createSocketQos(int i, String str);

    public abstract List getScanResults(ONetScanOption oNetScanOption);

    public abstract void registerSenselessCallback(ISenselessConnectionCallback iSenselessConnectionCallback);

    public abstract boolean hasConnection(int i);

    public abstract void sendMessage(String str, String str2);

    public abstract String getModelId();

    public abstract void registerAbilityCallback(IAbilityCallback iAbilityCallback) throws RemoteException;

    public abstract void updateQosParams(String str, int i, boolean z);

    public abstract int getQosValue(int i, String str);

    public abstract void forceDisconnect(ONetDevice oNetDevice, int i);

    public abstract void registerQosObserver(IQosObserver iQosObserver);

    public abstract void unregisterQosObserver(IQosObserver iQosObserver);

    public abstract void sendFile(String str, String str2, Uri uri, IFileTransferResultCallback iFileTransferResultCallback);

    public abstract void clearCache();

    public abstract void registerP2pStateCallback(IP2pStateCallback iP2pStateCallback);

    public abstract void registerTopics(List list, Bundle bundle, IDbsEventCallback iDbsEventCallback);

    public abstract ONetDevice getLocalDevice();

    public abstract void registerResourceCallback(int type, String str, String str2, IDeviceResourceCallback iDeviceResourceCallback);

    public abstract List getDevicesByIds(int i, List list, Bundle bundle) throws RemoteException;

    public abstract List getDevicesByFilter(int i, Bundle bundle) throws RemoteException;

    public abstract void updateDevice(ONetDevice oNetDevice, int i);

    public abstract boolean isFeatureSupported(int i);

    public abstract ONetDevice getCurrentDevice();

    public abstract void clearP2pState();

    public abstract void queryDeviceInfo(int i, String str, ResultReceiver resultReceiver);

    public abstract void subscribeTopics(List list, Bundle bundle, IDbsEventCallback iDbsEventCallback);

    public abstract void unregisterTopics(List list, Bundle bundle, IDbsEventCallback iDbsEventCallback);

    public abstract boolean isBusy();

    public abstract List getConnectedDevices(int i);

    public abstract int getConnectionState();

    public abstract Intent getAccountLoginIntent();

    public abstract void sendBatchData(List list, int i, byte[] bArr, IResultCallback iResultCallback);

    public abstract void startScanOnce(ONetScanOption oNetScanOption, IONetScanCallback iONetScanCallback);
}
