/*
 * Adapts an IONetService to the IONetServiceExtend interface. checkCapability, checkPermission,
 * invokeService, sendRawData, getDeviceKey, registerAbilityCallback, getDevicesByIds and
 * getDevicesByFilter pass their work on to the wrapped service. Most other methods do nothing or
 * return fixed values such as false, 0, null, new empty lists, a new ONetDevice or Bundle.EMPTY.
 * Several only log. The wrapped service is the only state, and no callback passed to a
 * non-delegating method is ever called.
 */
package com.oplus.onet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ResultReceiver;

import app.log2.OnetLogger;
import app.log2.SdkLogger2;

import com.oplus.onet.callback.IAbilityCallback;
import com.oplus.onet.callback.IAbilityCallbackExtendImpl;
import com.oplus.onet.callback.IAccountStateCallback;
import com.oplus.onet.callback.IDeviceResourceCallback;
import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.callback.INearbyDevicesCallback;
import com.oplus.onet.callback.IONetAdvertiseCallback;
import com.oplus.onet.callback.IONetScanCallback;
import com.oplus.onet.callback.IONetServiceExtend;
import com.oplus.onet.callback.IP2pStateCallback;
import com.oplus.onet.callback.IPermissionCallback;
import com.oplus.onet.callback.IQosObserver;
import com.oplus.onet.callback.IQrCodeMessageCallback;
import com.oplus.onet.callback.ISenselessConnectionCallback;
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

import java.util.ArrayList;
import java.util.List;

public class IONetServiceExtendImpl extends IONetServiceExtend {
    /**
     * The only state, set by the constructor. Every delegating method dereferences it, so a null
     * here makes those calls throw NullPointerException. The field is public and can be swapped
     * after construction.
     */
    public IONetService netService;

    public IONetServiceExtendImpl(IONetService netService) {
        this.netService = netService;
    }

    /**
     * Discards the callback, so no event will ever reach it.
     */
    @Override
    public final void registerDbrCallback(IDbrEventCallback callback) {

    }

    /**
     * Passes straight through to netService. A RemoteException from the service reaches the caller
     * unchanged.
     */
    @Override
    public final boolean checkCapability(String str, int i) throws RemoteException {
        SdkLogger2.debug("IONetServiceExtendImpl", "checkLocalAbility");
        return netService.checkCapability(str, i);
    }

    @Override
    public final int checkPermission(String str, int i) throws RemoteException {
        SdkLogger2.debug("IONetServiceExtendImpl", "getLocalAppId");
        return netService.checkPermission(str, i);
    }

    /**
     * Always reports disabled. setEnabled below does not change this answer.
     */
    @Override
    public final boolean isEnabled() {
        return false;
    }

    @Override
    public final void configureFeatures(int[] iArr, boolean z, Bundle bundle) {
    }

    @Override
    public final void setEnabled(int i, boolean z) {
    }

    /**
     * Returns the shared Bundle.EMPTY constant for any arguments, not a new Bundle. A caller that
     * wants to add entries must create its own Bundle.
     */
    @Override
    public final Bundle requestData(String str, String str2, Bundle bundle) {
        return Bundle.EMPTY;
    }

    /**
     * Returns 0 for every device and status type.
     */
    @Override
    public final int getDeviceStatus(ONetDevice oNetDevice, int i) {
        return 0;
    }

    /**
     * The result callback is never invoked, so a caller waiting on it gets no answer.
     */
    @Override
    public final void sendCommand(byte[] bArr, IResultCallback iResultCallback) {

    }

    @Override
    public final void initialize() {

    }

    @Override
    public final void stopAllServices() {

    }

    /**
     * Passes straight through to netService, with RemoteException propagating.
     */
    @Override
    public final Bundle invokeService(String str, String str2, String str3, Bundle bundle) throws RemoteException {
        SdkLogger2.debug("IONetServiceExtendImpl", "getLocalServiceProfile");
        return netService.invokeService(str, str2, str3, bundle);
    }

    @Override
    public final void notifyEvent(String str, Bundle bundle) {
    }

    @Override
    public final void clearListeners() {

    }

    @Override
    public final void setConfig(String str, String str2) {

    }

    /**
     * A false result means nothing was started. The advertise callback is never called.
     */
    @Override
    public final boolean startAdvertise(ONetAdvertiseSetting oNetAdvertiseSetting, IONetAdvertiseCallback iONetAdvertiseCallback) {
        return false;
    }

    @Override
    public final boolean stopAdvertise(IONetAdvertiseCallback iONetAdvertiseCallback) {
        return false;
    }

    /**
     * The scan callback never receives results. getScanResults likewise returns only a new empty
     * list.
     */
    @Override
    public final void startScan(ONetScanOption oNetScanOption, IONetScanCallback iONetScanCallback) {

    }

    @Override
    public final void stopScan(IONetScanCallback iONetScanCallback) {

    }

    /**
     * The QR callback is never called, with neither a message nor an error.
     */
    @Override
    public final void requestQrCode(QrCodeRequestOption qrCodeRequestOption, IQrCodeMessageCallback iQrCodeMessageCallback) {

    }

    /**
     * Returns null rather than an empty list, so callers must check for null. getTrustedIds does
     * the same.
     */
    @Override
    public final List getRegisteredIds() {
        return null;
    }

    @Override
    public final void unsubscribeTopics(List list, Bundle bundle, IDbsEventCallback iDbsEventCallback) {

    }

    @Override
    public final void registerNearbyCallback(INearbyDevicesCallback iNearbyDevicesCallback) {

    }

    @Override
    public final void setAutoConnect(boolean z) {

    }

    @Override
    public final void connectDevice(ONetDevice oNetDevice, ONetConnectOption oNetConnectOption) {

    }

    @Override
    public final void bindAlias(String str, String str2) {

    }

    @Override
    public final void postEvent(String str, Bundle bundle) {

    }

    @Override
    public final void reconnectDevice(ONetDevice oNetDevice, ONetConnectOption oNetConnectOption) {

    }

    /**
     * Passes straight through to netService, with RemoteException propagating.
     */
    @Override
    public final boolean sendRawData(byte[] bArr, String str, int i) throws RemoteException {
        SdkLogger2.debug("IONetServiceExtendImpl", "checkRemoteAbility");
        return netService.sendRawData(bArr, str, i);
    }

    @Override
    public final void sendDbsMessage(DbsMessage dbsMessage, Bundle bundle, IDbsEventCallback iDbsEventCallback) {

    }

    @Override
    public final List getTrustedIds() {
        return null;
    }

    @Override
    public final void disconnectDevice(ONetDevice oNetDevice, ONetConnectOption oNetConnectOption) {

    }

    /**
     * Only logs. The callback is not kept and gets no account-state updates.
     */
    @Override
    public final void registerAccountStateCallback(IAccountStateCallback iAccountStateCallback) {
        OnetLogger.debug("IONetServiceExtendImpl", "queryAccountLoginStatusOnline");
    }

    @Override
    public final void sendUri(String str, Uri uri) {

    }

    @Override
    public final void setLinkManager(ILinkManager iLinkManager) {

    }

    @Override
    public final void reset() {

    }

    @Override
    public final void registerPermissionCallback(IPermissionCallback iPermissionCallback) {

    }

    @Override
    public final void release() {

    }

    /**
     * Returns a new default ONetDevice whatever the input is, so two calls never yield the same
     * object. getDeviceById, getLocalDevice and getCurrentDevice behave the same way.
     */
    @Override
    public final ONetDevice parseDevice(byte[] bArr) {
        return new ONetDevice();
    }

    @Override
    public final ONetDevice getDeviceById(int i) {
        return new ONetDevice();
    }

    /**
     * Passes the filter Bundle to netService unchanged and returns its key.
     */
    @Override
    public final String getDeviceKey(Bundle bundle) throws RemoteException {
        return netService.getDeviceKey(bundle);
    }

    @Override
    public final void removeDeviceById(String str) {

    }

    /**
     * Returns null, unlike getScanResults and getConnectedDevices, which return new empty lists.
     */
    @Override
    public final List getDevicesWithOptions(Bundle bundle) {
        return null;
    }

    /**
     * Returns null, so callers get no QoS object to use.
     */
    @Override
    public final SocketQos createSocketQos(int i, String str) {
        return null;
    }

    @Override
    public final List getScanResults(ONetScanOption oNetScanOption) {
        return new ArrayList();
    }

    @Override
    public final void registerSenselessCallback(ISenselessConnectionCallback iSenselessConnectionCallback) {

    }

    @Override
    public final boolean hasConnection(int i) {
        return false;
    }

    @Override
    public final void sendMessage(String str, String str2) {

    }

    @Override
    public final String getModelId() {
        SdkLogger2.warn("IONetServiceExtendImpl", "getModelId() not supported!");
        return null;
    }

    /**
     * A non-null callback is wrapped in a new IAbilityCallbackExtendImpl before registration,
     * while null is passed on as null. Because each call builds a new wrapper, registering the
     * same callback twice hands the service two distinct objects.
     */
    @Override
    public final void registerAbilityCallback(IAbilityCallback iAbilityCallback) throws RemoteException {
        SdkLogger2.debug("IONetServiceExtendImpl", "getCachedDevicesByAbilityEx：2 parameters");
        SdkLogger2.debug("SdkONetCompatibleEvent", "getIAbilityCallbackExtend :abilityCallback=" + iAbilityCallback);
        IAbilityCallbackExtendImpl iAbilityCallbackExtendImpl = null;
        if (iAbilityCallback != null) {
            iAbilityCallbackExtendImpl = new IAbilityCallbackExtendImpl(iAbilityCallback);
        }
        netService.registerAbilityCallback(iAbilityCallbackExtendImpl);
    }

    /**
     * Only logs. The QoS parameters are not stored, and getQosValue keeps returning 0.
     */
    @Override
    public final void updateQosParams(String str, int i, boolean z) {
        OnetLogger.debug("IONetServiceExtendImpl", "enableConnectionHolding");
    }

    @Override
    public final int getQosValue(int i, String str) {
        return 0;
    }

    @Override
    public final void forceDisconnect(ONetDevice oNetDevice, int i) {

    }

    /**
     * Only logs. The observer is not kept, so it never receives QoS updates.
     */
    @Override
    public final void registerQosObserver(IQosObserver iQosObserver) {
        OnetLogger.debug("IONetServiceExtendImpl", "registerQosObserver");
    }

    @Override
    public final void unregisterQosObserver(IQosObserver iQosObserver) {
        OnetLogger.debug("IONetServiceExtendImpl", "unregisterQosObserver");
    }

    @Override
    public final void sendFile(String str, String str2, Uri uri, IFileTransferResultCallback iFileTransferResultCallback) {

    }

    @Override
    public final void clearCache() {

    }

    /**
     * Only warns. The P2P callback is dropped.
     */
    @Override
    public final void registerP2pStateCallback(IP2pStateCallback iP2pStateCallback) {
        SdkLogger2.warn("IONetServiceExtendImpl", "registerP2pStateChanged() not supported!");
    }

    @Override
    public final void registerTopics(List list, Bundle bundle, IDbsEventCallback iDbsEventCallback) {

    }

    @Override
    public final ONetDevice getLocalDevice() {
        return new ONetDevice();
    }

    /**
     * Only warns. The resource callback is never called.
     */
    @Override
    public final void registerResourceCallback(int type, String str, String str2, IDeviceResourceCallback iDeviceResourceCallback) {
        SdkLogger2.warn("IONetServiceExtendImpl", "getModelIdResource() not supported!");
    }

    /**
     * Asks netService for devices with the given ability and ids. It always sends a new empty
     * Bundle, never caller extras. A null reply becomes a new empty ArrayList, so a service
     * returning null for ability 3 yields an empty list.
     */
    public final List queryCachedDevices(int ability, List deviceIdList) throws RemoteException {
        Bundle extraBundle = new Bundle();
        List deviceList = netService.getDevicesByIds(ability, deviceIdList, extraBundle);
        SdkLogger2.debug("IONetServiceExtendImpl", "getCachedDevicesByAbility：ability=" + ability + ", deviceList=" + deviceList);

        return deviceList == null ? new ArrayList<>() : deviceList;
    }

    /**
     * The caller's Bundle is dropped here, because queryCachedDevices sends its own empty one.
     */
    @Override
    public final List getDevicesByIds(int i, List list, Bundle bundle) throws RemoteException {
        SdkLogger2.debug("IONetServiceExtendImpl", "getCachedDevicesByAbility：3 parameters");
        return queryCachedDevices(i, list);
    }

    /**
     * Unlike getDevicesByIds, this forwards the caller's Bundle and returns the service's list as
     * it comes, which may be null.
     */
    @Override
    public final List getDevicesByFilter(int i, Bundle bundle) throws RemoteException {
        SdkLogger2.debug("IONetServiceExtendImpl", "getCachedDevicesByAbilityEx：2 parameters");
        return netService.getDevicesByFilter(i, bundle);
    }

    @Override
    public final void updateDevice(ONetDevice oNetDevice, int i) {
    }

    @Override
    public final boolean isFeatureSupported(int i) {
        return false;
    }

    @Override
    public final ONetDevice getCurrentDevice() {
        return new ONetDevice();
    }

    @Override
    public final void clearP2pState() {
        SdkLogger2.warn("IONetServiceExtendImpl", "unRegisterP2pStateChanged() not supported!");
    }

    @Override
    public final void queryDeviceInfo(int i, String str, ResultReceiver resultReceiver) {

    }

    @Override
    public final void subscribeTopics(List list, Bundle bundle, IDbsEventCallback iDbsEventCallback) {

    }

    @Override
    public final void unregisterTopics(List list, Bundle bundle, IDbsEventCallback iDbsEventCallback) {

    }

    @Override
    public final boolean isBusy() {
        return false;
    }

    @Override
    public final List getConnectedDevices(int i) {
        return new ArrayList();
    }

    /**
     * Always reports 0 after logging.
     */
    @Override
    public final int getConnectionState() {
        OnetLogger.debug("IONetServiceExtendImpl", "getLocalP2pStatus");
        return 0;
    }

    /**
     * Warns and returns null, so callers get no Intent to launch.
     */
    @Override
    public final Intent getAccountLoginIntent() {
        SdkLogger2.warn("IONetServiceExtendImpl", "getAccountLoginIntent() not supported!");
        return null;
    }

    /**
     * Uses the binder supplied by the superclass.
     */
    @Override
    public final IBinder asBinder() {
        return super.asBinder();
    }

    @Override
    public final void sendBatchData(List list, int i, byte[] bArr, IResultCallback iResultCallback) {

    }

    @Override
    public final void startScanOnce(ONetScanOption oNetScanOption, IONetScanCallback iONetScanCallback) {

    }
}
