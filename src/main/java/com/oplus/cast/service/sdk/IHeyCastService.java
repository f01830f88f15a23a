package com.oplus.cast.service.sdk;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder contract for the cast service. Any method can throw RemoteException when a cross-process
 * call fails or the remote process dies.
 */
public interface IHeyCastService extends IInterface {
    void cancelSearch() throws RemoteException;

    boolean checkPermissions(List permissions) throws RemoteException;

    void connectDevice(DeviceInfo deviceInfo) throws RemoteException;

    VirtualDisplayInfo createVirtualDisplay(int type, Bundle options) throws RemoteException;

    void disconnectAll() throws RemoteException;

    void finishCasting() throws RemoteException;

    void forgetDevice(DeviceInfo deviceInfo) throws RemoteException;

    List getAvailableSources() throws RemoteException;

    String getCastName() throws RemoteException;

    int getCastState() throws RemoteException;

    long getConnectDuration() throws RemoteException;

    List getConnectedDevices() throws RemoteException;

    List getDeviceList() throws RemoteException;

    List getDeviceNames() throws RemoteException;

    CastModeFlagInfo getModeFlagInfo() throws RemoteException;

    List getRecentDevices() throws RemoteException;

    List getSearchResults() throws RemoteException;

    String getSessionId() throws RemoteException;

    long getStartTime() throws RemoteException;

    int getVolume() throws RemoteException;

    void ignoreDevice(DeviceInfo deviceInfo) throws RemoteException;

    void initialize() throws RemoteException;

    boolean isCasting() throws RemoteException;

    boolean isDeviceSupported(DeviceInfo deviceInfo) throws RemoteException;

    boolean isMuted() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    boolean isSessionActive() throws RemoteException;

    boolean isSupported() throws RemoteException;

    int launchCast(boolean enable, int type, ComponentName component, Bundle extras) throws RemoteException;

    void pauseCast() throws RemoteException;

    void registerConnectStateListener(IConnectStateListener listener) throws RemoteException;

    void registerContextSource(IContextDataSource dataSource) throws RemoteException;

    void registerControlListener(IDeviceControlListener listener) throws RemoteException;

    void registerModeFlagListener(ICastModeFlagChangeListener listener) throws RemoteException;

    void registerPermissionListener(IHeyCastPermissionResultListener listener) throws RemoteException;

    void registerPrivacyListener(IPrivacyAndPermissionListener listener) throws RemoteException;

    void registerSearchListener(IDeviceSearchListener listener) throws RemoteException;

    void releaseResources() throws RemoteException;

    void removeDevice(DeviceInfo deviceInfo) throws RemoteException;

    int requestCast(boolean enable, Bundle extras) throws RemoteException;

    void reset() throws RemoteException;

    void resetSession() throws RemoteException;

    void selectDevice(DeviceInfo deviceInfo) throws RemoteException;

    void sendCommand(int command, Bundle extras) throws RemoteException;

    void setCastMode(int mode) throws RemoteException;

    void setCastTimeout(int timeout) throws RemoteException;

    void setDeviceFilter(List filter) throws RemoteException;

    void setDisplayRotation(int rotation) throws RemoteException;

    void setFlag(int flag, boolean enabled) throws RemoteException;

    void setMediaSource(MediaSource mediaSource) throws RemoteException;

    void setProtocol(int protocol) throws RemoteException;

    void setVolume(int volume) throws RemoteException;

    int startMirroring(boolean enable, Bundle extras) throws RemoteException;

    void startSearch() throws RemoteException;

    void stop() throws RemoteException;

    void unregisterConnectStateListener(IConnectStateListener listener) throws RemoteException;

    void unregisterContextSource(IContextDataSource dataSource) throws RemoteException;

    void unregisterControlListener(IDeviceControlListener listener) throws RemoteException;

    void unregisterModeFlagListener(ICastModeFlagChangeListener listener) throws RemoteException;

    void unregisterPermissionListener(IHeyCastPermissionResultListener listener) throws RemoteException;

    void unregisterPrivacyListener(IPrivacyAndPermissionListener listener) throws RemoteException;

    void unregisterSearchListener(IDeviceSearchListener listener) throws RemoteException;

    void updateDevice(DeviceInfo deviceInfo) throws RemoteException;

    /**
     * Service-side base. A subclass supplies the interface methods, and onTransact unpacks each
     * incoming call by code and writes the result back.
     */
    public static abstract class Stub extends Binder implements IHeyCastService {

        /**
         * Client-side holder of the remote binder. Two proxies for the same remote return the same
         * binder from asBinder(), so that is what equality checks should use.
         */
        public static class Proxy implements IHeyCastService {
            public IBinder mRemote;

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }
        }

        /**
         * Registering the descriptor makes queryLocalInterface on this binder return this object.
         * Callers in the same process then skip parceling.
         */
        public Stub() {
            attachInterface(this, "com.oplus.cast.service.sdk.IHeyCastService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // 1598968902 is INTERFACE_TRANSACTION, answered with the descriptor
            if (code != 1598968902) {
                // Both locals start null, so a zero presence flag hands null to the target method.
                Bundle bundle = null;
                DeviceInfo deviceInfo = null;
                // The case numbers are the wire identifiers shared with callers. Renumbering or
                // reusing one sends calls to the wrong method without any error.
                switch (code) {
                    case 1:
                        // enforceInterface rejects a parcel whose interface token differs from
                        // this descriptor before any argument is read.
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        String castName = getCastName();
                        // The exception header comes first, and the caller checks it before
                        // reading any result.
                        reply.writeNoException();
                        reply.writeString(castName);
                        return true;
                    case 2:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        boolean isSessionActive = isSessionActive();
                        reply.writeNoException();
                        // Booleans travel as ints: 1 for true, 0 for false.
                        reply.writeInt(isSessionActive ? 1 : 0);
                        return true;
                    case 3:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        String sessionId = getSessionId();
                        reply.writeNoException();
                        reply.writeString(sessionId);
                        return true;
                    case 4:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        setCastMode(data.readInt());
                        reply.writeNoException();
                        return true;
                    case 5:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        setVolume(data.readInt());
                        reply.writeNoException();
                        return true;
                    case 6:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        disconnectAll();
                        reply.writeNoException();
                        return true;
                    case 7:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        // A null binder yields a null listener. For a remote listener, asInterface
                        // builds a new proxy on each call, so the object later passed to
                        // unregisterSearchListener is not the one passed here. Matching must
                        // compare asBinder() values.
                        registerSearchListener(IDeviceSearchListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 8:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        unregisterSearchListener(IDeviceSearchListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 9:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        List recentDevices = getRecentDevices();
                        reply.writeNoException();
                        // writeTypedList writes the element count and then each element. A null
                        // list is sent as count -1.
                        reply.writeTypedList(recentDevices);
                        return true;
                    case 10:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        registerConnectStateListener(IConnectStateListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 11:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        unregisterConnectStateListener(IConnectStateListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 12:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        List availableSources = getAvailableSources();
                        reply.writeNoException();
                        reply.writeTypedList(availableSources);
                        return true;
                    case 13:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        // A nullable parcelable is preceded by an int flag. 0 means null with no
                        // body following; any other value means a DeviceInfo body follows.
                        if (data.readInt() != 0) {
                            deviceInfo = DeviceInfo.CREATOR.createFromParcel(data);
                        }
                        ignoreDevice(deviceInfo);
                        reply.writeNoException();
                        return true;
                    case 14:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        if (data.readInt() != 0) {
                            deviceInfo = DeviceInfo.CREATOR.createFromParcel(data);
                        }
                        boolean isDeviceSupported = isDeviceSupported(deviceInfo);
                        reply.writeNoException();
                        reply.writeInt(isDeviceSupported ? 1 : 0);
                        return true;
                    case 15:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        boolean isPlaying = isPlaying();
                        reply.writeNoException();
                        reply.writeInt(isPlaying ? 1 : 0);
                        return true;
                    case 16:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        boolean isSupported = isSupported();
                        reply.writeNoException();
                        reply.writeInt(isSupported ? 1 : 0);
                        return true;
                    case 17:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        List deviceList = getDeviceList();
                        reply.writeNoException();
                        reply.writeTypedList(deviceList);
                        return true;
                    case 18:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        setMediaSource(data.readInt() != 0 ? MediaSource.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case 19:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        initialize();
                        reply.writeNoException();
                        return true;
                    case 20:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        reset();
                        reply.writeNoException();
                        return true;
                    case 21:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        stop();
                        reply.writeNoException();
                        return true;
                    case 22:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        setCastTimeout(data.readInt());
                        reply.writeNoException();
                        return true;
                    case 23:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        long connectDuration = getConnectDuration();
                        reply.writeNoException();
                        reply.writeLong(connectDuration);
                        return true;
                    case 24:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        cancelSearch();
                        reply.writeNoException();
                        return true;
                    case 25:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        startSearch();
                        reply.writeNoException();
                        return true;
                    case 26:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        setDisplayRotation(data.readInt());
                        reply.writeNoException();
                        return true;
                    case 27:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        unregisterControlListener(IDeviceControlListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 28:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        registerControlListener(IDeviceControlListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 29:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        registerContextSource(IContextDataSource.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 30:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        unregisterContextSource(IContextDataSource.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 31:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        // Java evaluates arguments left to right, so the first int is the flag id
                        // and the second is the enabled bit. Ints 4 then 1 become setFlag(4,
                        // true).
                        setFlag(data.readInt(), data.readInt() != 0);
                        reply.writeNoException();
                        return true;
                    case 32:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        pauseCast();
                        reply.writeNoException();
                        return true;
                    case 33:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        setProtocol(data.readInt());
                        reply.writeNoException();
                        return true;
                    case 34:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        int castState = getCastState();
                        reply.writeNoException();
                        reply.writeInt(castState);
                        return true;
                    case 35:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        List searchResults = getSearchResults();
                        reply.writeNoException();
                        reply.writeTypedList(searchResults);
                        return true;
                    case 36:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        // deviceInfo is still null here, so a zero flag calls removeDevice(null).
                        removeDevice(data.readInt() != 0 ? DeviceInfo.CREATOR.createFromParcel(data) : deviceInfo);
                        reply.writeNoException();
                        return true;
                    case 37:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        resetSession();
                        reply.writeNoException();
                        return true;
                    case 38:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        forgetDevice(data.readInt() != 0 ? DeviceInfo.CREATOR.createFromParcel(data) : deviceInfo);
                        reply.writeNoException();
                        return true;
                    case 39:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        List connectedDevices = getConnectedDevices();
                        reply.writeNoException();
                        reply.writeTypedList(connectedDevices);
                        return true;
                    case 40:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        int volume = getVolume();
                        reply.writeNoException();
                        reply.writeInt(volume);
                        return true;
                    case 41:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        // The command is read before the bundle's presence flag. Holding it in a
                        // local keeps that order fixed.
                        int command = data.readInt();
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        sendCommand(command, bundle);
                        reply.writeNoException();
                        return true;
                    case 42:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        releaseResources();
                        reply.writeNoException();
                        return true;
                    case 43:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        boolean isMuted = isMuted();
                        reply.writeNoException();
                        reply.writeInt(isMuted ? 1 : 0);
                        return true;
                    case 44:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        registerPermissionListener(IHeyCastPermissionResultListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 45:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        unregisterPermissionListener(IHeyCastPermissionResultListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 46:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        // Wire order for launchCast: enable as an int, then the type, then the
                        // component's flag and body, then the extras' flag and body.
                        boolean enableLaunch = data.readInt() != 0;
                        int launchType = data.readInt();
                        ComponentName component = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        int launchCast = launchCast(enableLaunch, launchType, component, bundle);
                        reply.writeNoException();
                        reply.writeInt(launchCast);
                        return true;
                    case 47:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        boolean enableMirroring = data.readInt() != 0;
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        int startMirroring = startMirroring(enableMirroring, bundle);
                        reply.writeNoException();
                        reply.writeInt(startMirroring);
                        return true;
                    case 48:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        boolean enableRequest = data.readInt() != 0;
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        int requestCast = requestCast(enableRequest, bundle);
                        reply.writeNoException();
                        reply.writeInt(requestCast);
                        return true;
                    case 49:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        CastModeFlagInfo modeFlagInfo = getModeFlagInfo();
                        reply.writeNoException();
                        if (modeFlagInfo != null) {
                            reply.writeInt(1);
                            // The write flag 1 marks this as a return value. The leading 1 or 0
                            // tells the caller whether a CastModeFlagInfo body follows.
                            modeFlagInfo.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case 50:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        unregisterModeFlagListener(ICastModeFlagChangeListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 51:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        registerModeFlagListener(ICastModeFlagChangeListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 52:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        selectDevice(data.readInt() != 0 ? DeviceInfo.CREATOR.createFromParcel(data) : deviceInfo);
                        reply.writeNoException();
                        return true;
                    case 53:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        updateDevice(data.readInt() != 0 ? DeviceInfo.CREATOR.createFromParcel(data) : deviceInfo);
                        reply.writeNoException();
                        return true;
                    case 54:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        unregisterPrivacyListener(IPrivacyAndPermissionListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 55:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        registerPrivacyListener(IPrivacyAndPermissionListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 56:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        boolean isCasting = isCasting();
                        reply.writeNoException();
                        reply.writeInt(isCasting ? 1 : 0);
                        return true;
                    case 57:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        finishCasting();
                        reply.writeNoException();
                        return true;
                    case 58:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        List deviceNames = getDeviceNames();
                        reply.writeNoException();
                        // Device names go out as plain strings, not as typed parcelables.
                        reply.writeStringList(deviceNames);
                        return true;
                    case 59:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        // createStringArrayList returns null when the caller sent a null list.
                        boolean checkPermissions = checkPermissions(data.createStringArrayList());
                        reply.writeNoException();
                        reply.writeInt(checkPermissions ? 1 : 0);
                        return true;
                    case 60:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        setDeviceFilter(data.createStringArrayList());
                        reply.writeNoException();
                        return true;
                    case 61:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        long startTime = getStartTime();
                        reply.writeNoException();
                        reply.writeLong(startTime);
                        return true;
                    case 62:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        connectDevice(data.readInt() != 0 ? DeviceInfo.CREATOR.createFromParcel(data) : deviceInfo);
                        reply.writeNoException();
                        return true;
                    case 63:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        // Left-to-right evaluation makes the first int the width. Ints 1920 then
                        // 1080 give setResolution(1920, 1080).
                        setResolution(data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 64:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        // The first int read is the frame rate and the second is the option, in
                        // that order.
                        setFrameRate(data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 65:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        int virtualDisplayType = data.readInt();
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        VirtualDisplayInfo createVirtualDisplay = createVirtualDisplay(virtualDisplayType, bundle);
                        reply.writeNoException();
                        // A null VirtualDisplayInfo goes out as a single 0 with no body.
                        if (createVirtualDisplay != null) {
                            reply.writeInt(1);
                            createVirtualDisplay.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    default:
                        // Codes outside this set go to Binder, which answers its own system codes
                        // and returns false for anything else.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString("com.oplus.cast.service.sdk.IHeyCastService");
                return true;
            }
        }
    }

    /**
     * asBinder returns null, so an instance has no binder to send across processes.
     */
    class Default implements IHeyCastService {
        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    void setFrameRate(int frameRate, int option) throws RemoteException;

    void setResolution(int width, int height) throws RemoteException;
}
