/*
 * Defines the binder contract between a casting service and its clients: the nested Proxy turns
 * each method call into a numbered transaction whose parcel carries the arguments, and the Stub's
 * onTransact reads the same layout back and calls the method a service subclass implements. Both
 * sides share three things that must change together: the descriptor string, the codes 1 to 65,
 * and the order in which each argument is written and read. Nullable parcelables travel behind a
 * 1/0 presence flag, booleans as 1/0 ints, listeners as binders, and lists as counted sequences.
 * Each reply to codes 1 to 65 starts with an exception header ahead of any result, and Default
 * offers a do-nothing implementation.
 */
package com.oplus.cast.service.sdk;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * Besides the methods above the nested classes, setFrameRate and setResolution at the bottom also
 * belong to the contract; since Default is concrete, a method added here also needs a body there,
 * plus a code in Proxy and a case in onTransact.
 */
public interface IHeyCastService extends IInterface {
    void cancelSearch() throws RemoteException;

    /**
     * The Proxy sends the list with writeStringList and the Stub rebuilds it with
     * createStringArrayList, so a null list reaches the service as null.
     */
    boolean checkPermissions(List permissions) throws RemoteException;

    void connectDevice(DeviceInfo deviceInfo) throws RemoteException;

    /**
     * Comes back as null when the service returns null, because the reply then holds only the 0
     * presence flag (transaction 65).
     */
    VirtualDisplayInfo createVirtualDisplay(int type, Bundle options) throws RemoteException;

    void disconnectAll() throws RemoteException;

    void finishCasting() throws RemoteException;

    void forgetDevice(DeviceInfo deviceInfo) throws RemoteException;

    /**
     * Raw List: the Proxy rebuilds its elements with MediaSource.CREATOR, while getRecentDevices,
     * getDeviceList, getSearchResults and getConnectedDevices use DeviceInfo.CREATOR.
     */
    List getAvailableSources() throws RemoteException;

    String getCastName() throws RemoteException;

    int getCastState() throws RemoteException;

    long getConnectDuration() throws RemoteException;

    List getConnectedDevices() throws RemoteException;

    List getDeviceList() throws RemoteException;

    List getDeviceNames() throws RemoteException;

    /**
     * May return null, since the reply carries a presence flag before the object (transaction 49).
     */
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

    /**
     * The int result is passed through unchanged from the service's launchCast; nothing on the
     * client side interprets it.
     */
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
     * Service side of the contract: a concrete subclass supplies the methods, and onTransact
     * decodes each numbered transaction into a call on them; callers in the same process reach the
     * subclass directly through asInterface and skip onTransact.
     */
    public static abstract class Stub extends Binder implements IHeyCastService {

        /**
         * Client side for a service in another process: each method builds a parcel, sends it
         * under the code that onTransact maps to the method of the same name, waits for the reply
         * and unmarshals the result from it.
         */
        public static class Proxy implements IHeyCastService {
            /**
             * The service's binder; every call goes through its transact, and asBinder returns it.
             */
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            // A data parcel that starts with the interface token; the caller adds the arguments.
            private static Parcel args() {
                // Taken from the platform's parcel pool, so it has to be recycled; send does that
                // for every data parcel it is given.
                Parcel data = Parcel.obtain();
                // onTransact checks this token with enforceInterface before reading any argument,
                // so it must come first in every request.
                data.writeInterfaceToken("com.oplus.cast.service.sdk.IHeyCastService");
                return data;
            }

            /**
             * Token plus one int; methods with more arguments start from this and append the rest
             * in the order onTransact reads them, for example setFlag adds the enabled bit after
             * the flag.
             */
            private static Parcel args(int value) {
                Parcel data = args();
                data.writeInt(value);
                return data;
            }

            private static Parcel args(IInterface listener) {
                Parcel data = args();
                // A null listener goes out as a null binder, which readStrongBinder hands back as
                // null on the service side.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                return data;
            }

            // The 1/0 presence flag, then the body, as the Stub reads a nullable parcelable.
            private static Parcel args(Parcelable value) {
                Parcel data = args();
                writeNullable(data, value);
                return data;
            }

            /**
             * Also used after other arguments, as in sendCommand and launchCast, where a nullable
             * Bundle or ComponentName follows ints already in the parcel.
             */
            private static void writeNullable(Parcel data, Parcelable value) {
                if (value != null) {
                    data.writeInt(1);
                    // Flags 0, a plain argument write; onTransact writes returned objects with
                    // flag 1 instead.
                    value.writeToParcel(data, 0);
                } else {
                    // A null value costs just this int, and the reader skips the creator when it
                    // sees 0.
                    data.writeInt(0);
                }
            }

            // Sends the call and waits; returns the reply past its exception header.
            private Parcel send(int code, Parcel data) throws RemoteException {
                // Not recycled in the finally block, because on success the caller still has to
                // read the result from it.
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make the call synchronous: this thread waits until the service's
                    // onTransact has returned and its reply has arrived.
                    this.mRemote.transact(code, data, reply, 0);
                    // Throws the exception the service wrote in place of writeNoException, so
                    // result values are only read behind a clean header.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // On failure the reply never reaches the caller, so it is recycled here before
                    // the exception goes on; on success the caller owns it and recycles it in its
                    // own finally block.
                    reply.recycle();
                    throw e;
                } finally {
                    // The data parcel is recycled on every path, so a caller must not use it after
                    // handing it to send.
                    data.recycle();
                }
            }

            private void call(int code, Parcel data) throws RemoteException {
                // Void methods: the reply carries only the exception header, which send has
                // already read, so it is recycled at once.
                send(code, data).recycle();
            }

            private int callInt(int code, Parcel data) throws RemoteException {
                // Also serves the boolean methods, whose answer the Stub writes as 1 or 0 and
                // which the callers turn back with != 0, as well as the int results of
                // getCastState, getVolume, launchCast, startMirroring and requestCast.
                Parcel reply = send(code, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Only for methods without arguments; reads the value case 23 or case 61 writes with
             * writeLong.
             */
            private long callLong(int code) throws RemoteException {
                Parcel reply = send(code, args());
                try {
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Used by getCastName and getSessionId; readString yields null when the service
             * returned null.
             */
            private String callString(int code) throws RemoteException {
                Parcel reply = send(code, args());
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * Pairs with writeTypedList in onTransact, which writes a count and then the elements;
             * createTypedArrayList rebuilds each with the given creator, so a null list on the
             * service side comes back as null and an empty one as an empty list.
             */
            private <T> List<T> callList(int code, Parcelable.Creator<T> creator) throws RemoteException {
                Parcel reply = send(code, args());
                try {
                    return reply.createTypedArrayList(creator);
                } finally {
                    reply.recycle();
                }
            }

            private <T> T callNullable(int code, Parcel data, Parcelable.Creator<T> creator) throws RemoteException {
                Parcel reply = send(code, data);
                try {
                    // The 1/0 flag onTransact writes before a returned parcelable; 0 means the
                    // service returned null and the creator is not called.
                    return reply.readInt() != 0 ? creator.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String getCastName() throws RemoteException {
                // Code 1 matches case 1 of onTransact, and every Proxy method below uses the code
                // whose case calls the method of the same name; changing a code on one side only
                // would run another method on the service or misread its arguments.
                return callString(1);
            }

            @Override
            public boolean isSessionActive() throws RemoteException {
                // Case 2 writes 1 for true and 0 for false.
                return callInt(2, args()) != 0;
            }

            @Override
            public String getSessionId() throws RemoteException {
                // Like getCastName, a string that reads back as null when the service returned
                // null.
                return callString(3);
            }

            @Override
            public void setCastMode(int mode) throws RemoteException {
                // Token then the mode; case 4 reads it back with one readInt.
                call(4, args(mode));
            }

            @Override
            public void setVolume(int volume) throws RemoteException {
                // The volume is sent as given, and case 5 reads it with readInt.
                call(5, args(volume));
            }

            @Override
            public void disconnectAll() throws RemoteException {
                // Only the token goes out, which is all case 6 checks before calling
                // disconnectAll.
                call(6, args());
            }

            @Override
            public void registerSearchListener(IDeviceSearchListener listener) throws RemoteException {
                // The listener goes as its binder, and case 7 rebuilds it with
                // IDeviceSearchListener.Stub.asInterface.
                call(7, args(listener));
            }

            @Override
            public void unregisterSearchListener(IDeviceSearchListener listener) throws RemoteException {
                // Code 8, one above the register call; the control, mode-flag and privacy pairs
                // put unregister first instead.
                call(8, args(listener));
            }

            @Override
            public List getRecentDevices() throws RemoteException {
                // A list of DeviceInfo rebuilt from the typed list written by case 9.
                return callList(9, DeviceInfo.CREATOR);
            }

            @Override
            public void registerConnectStateListener(IConnectStateListener listener) throws RemoteException {
                // Connect-state listeners register under 10 and unregister under 11, each sent as
                // the listener's binder.
                call(10, args(listener));
            }

            @Override
            public void unregisterConnectStateListener(IConnectStateListener listener) throws RemoteException {
                call(11, args(listener));
            }

            @Override
            public List getAvailableSources() throws RemoteException {
                // The only list here rebuilt with MediaSource.CREATOR.
                return callList(12, MediaSource.CREATOR);
            }

            @Override
            public void ignoreDevice(DeviceInfo deviceInfo) throws RemoteException {
                // Sent behind a presence flag; a null deviceInfo reaches the service's
                // ignoreDevice as null after case 13 reads the 0.
                call(13, args(deviceInfo));
            }

            @Override
            public boolean isDeviceSupported(DeviceInfo deviceInfo) throws RemoteException {
                // The device goes with a presence flag, and the answer comes back from case 14 as
                // 1 or 0.
                return callInt(14, args(deviceInfo)) != 0;
            }

            @Override
            public boolean isPlaying() throws RemoteException {
                return callInt(15, args()) != 0;
            }

            @Override
            public boolean isSupported() throws RemoteException {
                return callInt(16, args()) != 0;
            }

            @Override
            public List getDeviceList() throws RemoteException {
                return callList(17, DeviceInfo.CREATOR);
            }

            @Override
            public void setMediaSource(MediaSource mediaSource) throws RemoteException {
                // Case 18 reads the flag and, for 1, rebuilds the source with MediaSource.CREATOR.
                call(18, args(mediaSource));
            }

            @Override
            public void initialize() throws RemoteException {
                // initialize, reset and stop (codes 19 to 21) each send only the token.
                call(19, args());
            }

            @Override
            public void reset() throws RemoteException {
                call(20, args());
            }

            @Override
            public void stop() throws RemoteException {
                call(21, args());
            }

            @Override
            public void setCastTimeout(int timeout) throws RemoteException {
                // Sent as a plain int; no range is checked on either side of the transaction.
                call(22, args(timeout));
            }

            @Override
            public long getConnectDuration() throws RemoteException {
                // Reads the 8-byte value case 23 writes with writeLong.
                return callLong(23);
            }

            @Override
            public void cancelSearch() throws RemoteException {
                call(24, args());
            }

            @Override
            public void startSearch() throws RemoteException {
                call(25, args());
            }

            @Override
            public void setDisplayRotation(int rotation) throws RemoteException {
                // The rotation is sent unchanged as an int, and case 26 passes it on as it
                // arrives.
                call(26, args(rotation));
            }

            @Override
            public void unregisterControlListener(IDeviceControlListener listener) throws RemoteException {
                // Unregister takes 27 and register 28 here, the reverse of the search and
                // connect-state pairs, so codes cannot be inferred from the method order.
                call(27, args(listener));
            }

            @Override
            public void registerControlListener(IDeviceControlListener listener) throws RemoteException {
                call(28, args(listener));
            }

            @Override
            public void registerContextSource(IContextDataSource dataSource) throws RemoteException {
                // Same layout as the listener calls: the data source goes as its binder and case
                // 29 rebuilds it with IContextDataSource.Stub.asInterface.
                call(29, args(dataSource));
            }

            @Override
            public void unregisterContextSource(IContextDataSource dataSource) throws RemoteException {
                call(30, args(dataSource));
            }

            @Override
            public void setFlag(int flag, boolean enabled) throws RemoteException {
                // The flag goes right after the token, and the enabled bit is appended next.
                Parcel data = args(flag);
                // For example setFlag(3, true) sends the token, 3 and 1, and case 31 reads 3 and
                // then 1 != 0, which is true.
                data.writeInt(enabled ? 1 : 0);
                call(31, data);
            }

            @Override
            public void pauseCast() throws RemoteException {
                call(32, args());
            }

            @Override
            public void setProtocol(int protocol) throws RemoteException {
                call(33, args(protocol));
            }

            @Override
            public int getCastState() throws RemoteException {
                // The raw int the service returned; nothing here maps it to names.
                return callInt(34, args());
            }

            @Override
            public List getSearchResults() throws RemoteException {
                return callList(35, DeviceInfo.CREATOR);
            }

            @Override
            public void removeDevice(DeviceInfo deviceInfo) throws RemoteException {
                // removeDevice, forgetDevice, selectDevice, updateDevice and connectDevice share
                // the flag-and-body layout of ignoreDevice.
                call(36, args(deviceInfo));
            }

            @Override
            public void resetSession() throws RemoteException {
                call(37, args());
            }

            @Override
            public void forgetDevice(DeviceInfo deviceInfo) throws RemoteException {
                call(38, args(deviceInfo));
            }

            @Override
            public List getConnectedDevices() throws RemoteException {
                // The DeviceInfo list written by case 39.
                return callList(39, DeviceInfo.CREATOR);
            }

            @Override
            public int getVolume() throws RemoteException {
                // The int from case 40, unchanged.
                return callInt(40, args());
            }

            @Override
            public void sendCommand(int command, Bundle extras) throws RemoteException {
                // Command first, then the optional Bundle behind its presence flag; case 41 reads
                // the command before the flag.
                Parcel data = args(command);
                writeNullable(data, extras);
                call(41, data);
            }

            @Override
            public void releaseResources() throws RemoteException {
                call(42, args());
            }

            @Override
            public boolean isMuted() throws RemoteException {
                return callInt(43, args()) != 0;
            }

            @Override
            public void registerPermissionListener(IHeyCastPermissionResultListener listener) throws RemoteException {
                call(44, args(listener));
            }

            @Override
            public void unregisterPermissionListener(IHeyCastPermissionResultListener listener) throws RemoteException {
                call(45, args(listener));
            }

            @Override
            public int launchCast(boolean enable, int type, ComponentName component, Bundle extras) throws RemoteException {
                // enable goes as 1 or 0 right after the token, followed by type.
                Parcel data = args(enable ? 1 : 0);
                data.writeInt(type);
                // ComponentName and Bundle each get their own presence flag; for example
                // launchCast(true, 2, null, extras) sends 1, 2, 0, 1 and then the bundle, and case
                // 46 reads enable as true, type 2, component null and the bundle.
                writeNullable(data, component);
                writeNullable(data, extras);
                return callInt(46, data);
            }

            @Override
            public int startMirroring(boolean enable, Bundle extras) throws RemoteException {
                // Same layout as requestCast, 1/0 then an optional Bundle, but under code 47
                // instead of 48.
                Parcel data = args(enable ? 1 : 0);
                writeNullable(data, extras);
                return callInt(47, data);
            }

            @Override
            public int requestCast(boolean enable, Bundle extras) throws RemoteException {
                Parcel data = args(enable ? 1 : 0);
                writeNullable(data, extras);
                return callInt(48, data);
            }

            @Override
            public CastModeFlagInfo getModeFlagInfo() throws RemoteException {
                // Code 49 carries no arguments; the reply is a presence flag and, for 1, the
                // CastModeFlagInfo.
                return callNullable(49, args(), CastModeFlagInfo.CREATOR);
            }

            @Override
            public void unregisterModeFlagListener(ICastModeFlagChangeListener listener) throws RemoteException {
                // Unregister uses 50 and register 51.
                call(50, args(listener));
            }

            @Override
            public void registerModeFlagListener(ICastModeFlagChangeListener listener) throws RemoteException {
                call(51, args(listener));
            }

            @Override
            public void selectDevice(DeviceInfo deviceInfo) throws RemoteException {
                // Case 52 falls back to null when the presence flag is 0.
                call(52, args(deviceInfo));
            }

            @Override
            public void updateDevice(DeviceInfo deviceInfo) throws RemoteException {
                call(53, args(deviceInfo));
            }

            @Override
            public void unregisterPrivacyListener(IPrivacyAndPermissionListener listener) throws RemoteException {
                // Unregister uses 54 and register 55; both cases rebuild the listener with
                // IPrivacyAndPermissionListener.Stub.asInterface, which gives null for a null
                // binder.
                call(54, args(listener));
            }

            @Override
            public void registerPrivacyListener(IPrivacyAndPermissionListener listener) throws RemoteException {
                call(55, args(listener));
            }

            @Override
            public boolean isCasting() throws RemoteException {
                // 1 or 0 from case 56.
                return callInt(56, args()) != 0;
            }

            @Override
            public void finishCasting() throws RemoteException {
                call(57, args());
            }

            @Override
            public List getDeviceNames() throws RemoteException {
                // Built with createStringArrayList from the list case 58 writes with
                // writeStringList, so a null list comes back as null.
                Parcel reply = send(58, args());
                try {
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean checkPermissions(List permissions) throws RemoteException {
                Parcel data = args();
                // A null list is written as a -1 count, and case 59 rebuilds it as null.
                data.writeStringList(permissions);
                return callInt(59, data) != 0;
            }

            @Override
            public void setDeviceFilter(List filter) throws RemoteException {
                Parcel data = args();
                // Same encoding as checkPermissions; case 60 hands the rebuilt list, or null, to
                // setDeviceFilter.
                data.writeStringList(filter);
                call(60, data);
            }

            @Override
            public long getStartTime() throws RemoteException {
                // The long case 61 writes, read with readLong.
                return callLong(61);
            }

            @Override
            public void connectDevice(DeviceInfo deviceInfo) throws RemoteException {
                // Sent behind a presence flag like the other DeviceInfo calls.
                call(62, args(deviceInfo));
            }

            @Override
            public void setResolution(int width, int height) throws RemoteException {
                // Width first, height second; case 63 reads them in that order, so swapping the
                // writes swaps the values on the service side.
                Parcel data = args(width);
                data.writeInt(height);
                call(63, data);
            }

            @Override
            public void setFrameRate(int frameRate, int option) throws RemoteException {
                // Frame rate then option, both plain ints read in order by case 64.
                Parcel data = args(frameRate);
                data.writeInt(option);
                call(64, data);
            }

            @Override
            public VirtualDisplayInfo createVirtualDisplay(int type, Bundle options) throws RemoteException {
                // Type first, then the optional Bundle behind its flag; the reply carries a
                // presence flag for the returned VirtualDisplayInfo, so a null result stays null.
                Parcel data = args(type);
                writeNullable(data, options);
                return callNullable(65, data, VirtualDisplayInfo.CREATOR);
            }
        }

        /**
         * Registers this object under the descriptor so queryLocalInterface can find it;
         * asInterface depends on that to return the object itself inside its own process instead
         * of a Proxy.
         */
        public Stub() {
            attachInterface(this, "com.oplus.cast.service.sdk.IHeyCastService");
        }

        /**
         * A null binder gives null. A binder of this process is returned as it is, a remote one is
         * wrapped in a Proxy.
         */
        public static IHeyCastService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.oplus.cast.service.sdk.IHeyCastService");
            // A null result, or one that does not implement this interface, falls through to a new
            // Proxy.
            if (local instanceof IHeyCastService) {
                return (IHeyCastService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, so handing it to writeStrongBinder passes out the object
            // that receives the transactions.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // 1598968902 is INTERFACE_TRANSACTION, answered with the descriptor
            if (code != IBinder.INTERFACE_TRANSACTION) {
                // Reused by the cases that take an optional Bundle or DeviceInfo; only one case
                // runs per call, so each starts with both null.
                Bundle bundle = null;
                // Cases 36, 38, 52, 53 and 62 pass this still-null value when the presence flag is
                // 0.
                DeviceInfo deviceInfo = null;
                switch (code) {
                    case 1:
                        // Throws when the token differs from the descriptor, before any argument
                        // is read; every case below starts the same way.
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        String castName = getCastName();
                        // Must come before the result, because the Proxy's readException consumes
                        // this header and then reads the value.
                        reply.writeNoException();
                        reply.writeString(castName);
                        return true;
                    case 2:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        boolean isSessionActive = isSessionActive();
                        reply.writeNoException();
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
                        // The binder the Proxy wrote is turned back into a listener object before
                        // the call.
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
                        // Written as a count plus elements, which the Proxy's callList reads with
                        // DeviceInfo.CREATOR.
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
                        // The Proxy's presence flag: 0 leaves deviceInfo null, 1 means a
                        // DeviceInfo body follows.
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
                        // Same flag check done inline; MediaSource.CREATOR reads the body only
                        // when the flag is non-zero.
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
                        // Read back by the Proxy's callLong.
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
                        // Arguments are evaluated left to right, so the first readInt is the flag
                        // and the second the enabled bit, matching the Proxy's write order.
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
                        // deviceInfo is still null here, so a 0 flag passes null to removeDevice.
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
                        // Read before the flag, in the order the Proxy wrote them.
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
                        boolean enableLaunch = data.readInt() != 0;
                        int launchType = data.readInt();
                        // Four values in the Proxy's order: enable, type, the flagged
                        // ComponentName and then the flagged Bundle.
                        ComponentName component = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        int launchCast = launchCast(enableLaunch, launchType, component, bundle);
                        reply.writeNoException();
                        // The service's result goes back unchanged for the Proxy's callInt.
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
                        // A null result is sent as a lone 0, which the Proxy's callNullable turns
                        // back into null.
                        if (modeFlagInfo != null) {
                            reply.writeInt(1);
                            // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the
                            // write as a return value.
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
                        // A null list is written as a -1 count and reaches the Proxy as null.
                        reply.writeStringList(deviceNames);
                        return true;
                    case 59:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        // Rebuilds the list the Proxy wrote with writeStringList; a -1 count gives
                        // null.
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
                        // Width then height, in the order the Proxy wrote them.
                        setResolution(data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 64:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        setFrameRate(data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 65:
                        data.enforceInterface("com.oplus.cast.service.sdk.IHeyCastService");
                        // Read before the Bundle flag, matching the Proxy's order.
                        int virtualDisplayType = data.readInt();
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        VirtualDisplayInfo createVirtualDisplay = createVirtualDisplay(virtualDisplayType, bundle);
                        reply.writeNoException();
                        // Same presence-flag reply as case 49, so the Proxy's callNullable gets
                        // null back for a null display.
                        if (createVirtualDisplay != null) {
                            reply.writeInt(1);
                            createVirtualDisplay.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    default:
                        // Codes outside 1 to 65 go to Binder's own handling.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                // No exception header comes before the descriptor here, unlike the numbered codes,
                // so a reader takes the string as the first value.
                reply.writeString("com.oplus.cast.service.sdk.IHeyCastService");
                return true;
            }
        }
    }

    /**
     * Implementation that does nothing: void methods have empty bodies and queries return null,
     * false or 0; as a member of an interface it is implicitly public and static, so it can be
     * created without an outer instance.
     */
    class Default implements IHeyCastService {
        @Override
        public IBinder asBinder() {
            // No binder backs this object.
            return null;
        }

        @Override
        public void cancelSearch() {
        }

        @Override
        public boolean checkPermissions(List permissions) {
            // Returns false whatever permissions are asked about.
            return false;
        }

        @Override
        public void connectDevice(DeviceInfo deviceInfo) {
        }

        @Override
        public VirtualDisplayInfo createVirtualDisplay(int type, Bundle options) {
            // null, the same value the Proxy yields when the service answers with the 0 presence
            // flag.
            return null;
        }

        @Override
        public void disconnectAll() {
        }

        @Override
        public void finishCasting() {
        }

        @Override
        public void forgetDevice(DeviceInfo deviceInfo) {
        }

        @Override
        public List getAvailableSources() {
            return null;
        }

        @Override
        public String getCastName() {
            return null;
        }

        @Override
        public int getCastState() {
            // 0 here, as for the other int and long getters of this class.
            return 0;
        }

        @Override
        public long getConnectDuration() {
            return 0;
        }

        @Override
        public List getConnectedDevices() {
            return null;
        }

        @Override
        public List getDeviceList() {
            return null;
        }

        @Override
        public List getDeviceNames() {
            return null;
        }

        @Override
        public CastModeFlagInfo getModeFlagInfo() {
            return null;
        }

        @Override
        public List getRecentDevices() {
            return null;
        }

        @Override
        public List getSearchResults() {
            return null;
        }

        @Override
        public String getSessionId() {
            return null;
        }

        @Override
        public long getStartTime() {
            return 0;
        }

        @Override
        public int getVolume() {
            return 0;
        }

        @Override
        public void ignoreDevice(DeviceInfo deviceInfo) {
        }

        @Override
        public void initialize() {
        }

        @Override
        public boolean isCasting() {
            return false;
        }

        @Override
        public boolean isDeviceSupported(DeviceInfo deviceInfo) {
            return false;
        }

        @Override
        public boolean isMuted() {
            return false;
        }

        @Override
        public boolean isPlaying() {
            return false;
        }

        @Override
        public boolean isSessionActive() {
            return false;
        }

        @Override
        public boolean isSupported() {
            return false;
        }

        @Override
        public int launchCast(boolean enable, int type, ComponentName component, Bundle extras) {
            // launchCast, startMirroring and requestCast all return 0 here.
            return 0;
        }

        @Override
        public void pauseCast() {
        }

        @Override
        public void registerConnectStateListener(IConnectStateListener listener) {
        }

        @Override
        public void registerContextSource(IContextDataSource dataSource) {
        }

        @Override
        public void registerControlListener(IDeviceControlListener listener) {
        }

        @Override
        public void registerModeFlagListener(ICastModeFlagChangeListener listener) {
        }

        @Override
        public void registerPermissionListener(IHeyCastPermissionResultListener listener) {
        }

        @Override
        public void registerPrivacyListener(IPrivacyAndPermissionListener listener) {
        }

        @Override
        public void registerSearchListener(IDeviceSearchListener listener) {
        }

        @Override
        public void releaseResources() {
        }

        @Override
        public void removeDevice(DeviceInfo deviceInfo) {
        }

        @Override
        public int requestCast(boolean enable, Bundle extras) {
            return 0;
        }

        @Override
        public void reset() {
        }

        @Override
        public void resetSession() {
        }

        @Override
        public void selectDevice(DeviceInfo deviceInfo) {
        }

        @Override
        public void sendCommand(int command, Bundle extras) {
        }

        @Override
        public void setCastMode(int mode) {
        }

        @Override
        public void setCastTimeout(int timeout) {
        }

        @Override
        public void setDeviceFilter(List filter) {
        }

        @Override
        public void setDisplayRotation(int rotation) {
        }

        @Override
        public void setFlag(int flag, boolean enabled) {
        }

        @Override
        public void setFrameRate(int frameRate, int option) {
        }

        @Override
        public void setMediaSource(MediaSource mediaSource) {
        }

        @Override
        public void setProtocol(int protocol) {
        }

        @Override
        public void setResolution(int width, int height) {
        }

        @Override
        public void setVolume(int volume) {
        }

        @Override
        public int startMirroring(boolean enable, Bundle extras) {
            return 0;
        }

        @Override
        public void startSearch() {
        }

        @Override
        public void stop() {
        }

        @Override
        public void unregisterConnectStateListener(IConnectStateListener listener) {
        }

        @Override
        public void unregisterContextSource(IContextDataSource dataSource) {
        }

        @Override
        public void unregisterControlListener(IDeviceControlListener listener) {
        }

        @Override
        public void unregisterModeFlagListener(ICastModeFlagChangeListener listener) {
        }

        @Override
        public void unregisterPermissionListener(IHeyCastPermissionResultListener listener) {
        }

        @Override
        public void unregisterPrivacyListener(IPrivacyAndPermissionListener listener) {
        }

        @Override
        public void unregisterSearchListener(IDeviceSearchListener listener) {
        }

        @Override
        public void updateDevice(DeviceInfo deviceInfo) {
        }
    }

    /**
     * Declared after the nested classes but part of the interface like the rest; the Proxy sends
     * it as code 64.
     */
    void setFrameRate(int frameRate, int option) throws RemoteException;

    /**
     * Sent as code 63 with width before height.
     */
    void setResolution(int width, int height) throws RemoteException;
}
