/*
 * Declares a Binder contract for an encryption service covering password checks, key clearing,
 * name decryption, single and batch file encryption, image info, thumbnails and previews, status
 * queries, options and callback registration. Stub.onTransact checks the interface token, reads
 * each call's arguments for codes 1 to 13 in parameter order and writes a success marker, followed
 * by any return value. Proxy.encryptFiles and Proxy.setAutoEncrypt send codes 3 and 4, which match
 * the Stub's decoding. Bitmap and ImageInfo results go through ParcelableWriter, which puts a
 * presence flag before the body. Callback and progress-listener binders are turned into
 * CallbackInterface and IEncryptProgressListener through their own asInterface methods.
 */
package com.coloros.encryption;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface EncyptionInterface extends IInterface {
    int checkPassword(String password, int parentDirId, boolean withCheck);

    void clearKey(String password);

    String decryptName(String encryptedName);

    int encryptFile(String pkgName, String filePath, String fileName, String fileKey, String extra, int dirType, String ivKey, boolean isHidden);

    int encryptFiles(List<String> list, int[] dirTypes, boolean isCameraSave, IEncryptProgressListener listener) throws RemoteException;

    ImageInfo getImageInfo(String imageType, long imageWidth, long imageHeight, String offset, String mimeType);

    Bitmap getPreview(String keyEx, int previewSize, int previewScale, int width);

    Bitmap getThumbnail(String filePath, String mimeType);

    boolean isEncrypted();

    boolean isSupported();

    void registerCallback(CallbackInterface callback);

    void setAutoEncrypt(boolean enabled) throws RemoteException;

    void setOption(int option, String args);

    public static abstract class Stub extends Binder implements EncyptionInterface {

        public Stub() {
            attachInterface(this, "com.coloros.encryption.EncyptionInterface");
        }

        public static class Proxy implements EncyptionInterface {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.coloros.encryption.EncyptionInterface
            public void registerCallback(CallbackInterface callback) {
            }

            @Override // com.coloros.encryption.EncyptionInterface
            public int checkPassword(String password, int parentDirId, boolean withCheck) {
                return 0;
            }

            @Override // com.coloros.encryption.EncyptionInterface
            public int encryptFiles(List<String> paths, int[] dirTypes, boolean isCameraSave, IEncryptProgressListener listener) throws RemoteException {
                // Both pooled parcels are recycled in the finally block, so they return to the
                // pool even if the transaction or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.coloros.encryption.EncyptionInterface");
                    // The write order here, paths, dirTypes, flag, then listener, must match the
                    // read order in the Stub's code 3 branch.
                    data.writeStringList(paths);
                    data.writeIntArray(dirTypes);
                    // The boolean goes over the wire as 1 or 0, and the Stub treats any nonzero
                    // int as true.
                    data.writeInt(isCameraSave ? 1 : 0);
                    data.writeStrongInterface(listener);
                    this.remote.transact(3, data, reply, 0);
                    // Any exception the remote side recorded is rethrown here, before the int
                    // result is read.
                    reply.readException();
                    // The result int follows the no-exception marker in the reply, the same layout
                    // the Stub writes for code 3.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.coloros.encryption.EncyptionInterface
            public void setAutoEncrypt(boolean enabled) throws RemoteException {
                // Same pattern as encryptFiles but with no return value: token, the flag as 1 or
                // 0, a two-way transaction with code 4, then a check for a remote exception.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.coloros.encryption.EncyptionInterface");
                    data.writeInt(enabled ? 1 : 0);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.coloros.encryption.EncyptionInterface
            public int encryptFile(String pkgName, String filePath, String fileName, String fileKey, String extra, int dirType, String ivKey, boolean isHidden) {
                return 0;
            }

            @Override // com.coloros.encryption.EncyptionInterface
            public void clearKey(String appName) {
            }

            @Override // com.coloros.encryption.EncyptionInterface
            public String decryptName(String fileName) {
                return null;
            }

            @Override // com.coloros.encryption.EncyptionInterface
            public Bitmap getThumbnail(String filePath, String mimeType) {
                return null;
            }

            @Override // com.coloros.encryption.EncyptionInterface
            public void setOption(int option, String args) {
            }

            @Override // com.coloros.encryption.EncyptionInterface
            public ImageInfo getImageInfo(String imageType, long imageWidth, long imageHeight, String exifInfo, String filePath) {
                return null;
            }

            @Override // com.coloros.encryption.EncyptionInterface
            public boolean isEncrypted() {
                return false;
            }

            @Override // com.coloros.encryption.EncyptionInterface
            public boolean isSupported() {
                return false;
            }

            @Override // com.coloros.encryption.EncyptionInterface
            public Bitmap getPreview(String keyEx, int previewSize, int previewScale, int ivKeyEx) {
                return null;
            }
        }

        /**
         * Returns null for a null binder; otherwise returns the in-process Stub, or a Proxy for
         * any other binder.
         */
        public static EncyptionInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.coloros.encryption.EncyptionInterface");
            if (iin == null || !(iin instanceof EncyptionInterface)) {
                return new Proxy(obj);
            }
            return (EncyptionInterface) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // System codes carry no interface token, so only user call codes are checked; a wrong
            // token makes enforceInterface throw a SecurityException.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.coloros.encryption.EncyptionInterface");
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.coloros.encryption.EncyptionInterface");
                return true;
            }
            // Declared before the switch and set only in the code 2 branch, where a nonzero int
            // turns it true; no other code reads it.
            boolean withCheck = false;
            switch (code) {
                case 1:
                    // The callback binder becomes a CallbackInterface through its own asInterface,
                    // so a null binder registers a null callback.
                    registerCallback(CallbackInterface.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 2:
                    String password = data.readString();
                    int parentDirId = data.readInt();
                    if (data.readInt() != 0) {
                        withCheck = true;
                    }
                    int checkResult = checkPassword(password, parentDirId, withCheck);
                    reply.writeNoException();
                    // The result int follows the no-exception marker, which is the order a caller
                    // reads them in.
                    reply.writeInt(checkResult);
                    return true;
                case 3:
                    // Java evaluates arguments left to right, so the reads run in parameter order:
                    // the string list, the int array, the flag and then the listener binder.
                    int encryptFilesResult = encryptFiles(data.createStringArrayList(), data.createIntArray(), data.readInt() != 0, IEncryptProgressListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(encryptFilesResult);
                    return true;
                case 4:
                    setAutoEncrypt(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case 5:
                    // Eight reads in parameter order: five strings, the dirType int, the ivKey
                    // string and then the hidden flag. A sender that reorders any of them shifts
                    // every later value.
                    int encryptFileResult = encryptFile(data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), data.readInt(), data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(encryptFileResult);
                    return true;
                case 6:
                    clearKey(data.readString());
                    reply.writeNoException();
                    return true;
                case 7:
                    String decryptedName = decryptName(data.readString());
                    reply.writeNoException();
                    reply.writeString(decryptedName);
                    return true;
                case 8:
                    Bitmap thumbnail = getThumbnail(data.readString(), data.readString());
                    reply.writeNoException();
                    // Flags 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the bitmap as a
                    // return value; a null thumbnail is sent as a lone 0.
                    ParcelableWriter.writeParcelable(reply, thumbnail, 1);
                    return true;
                case 9:
                    setOption(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case 10:
                    // Two strings are read, then two longs, then two more strings; the longs must
                    // have been written as 64-bit values.
                    ImageInfo imageInfo = getImageInfo(data.readString(), data.readLong(), data.readLong(), data.readString(), data.readString());
                    reply.writeNoException();
                    ParcelableWriter.writeParcelable(reply, imageInfo, 1);
                    return true;
                case 11:
                    boolean encrypted = isEncrypted();
                    reply.writeNoException();
                    // Booleans are returned as 1 or 0 after the no-exception marker, and the same
                    // encoding is used for code 12.
                    reply.writeInt(encrypted ? 1 : 0);
                    return true;
                case 12:
                    boolean supported = isSupported();
                    reply.writeNoException();
                    reply.writeInt(supported ? 1 : 0);
                    return true;
                case 13:
                    Bitmap preview = getPreview(data.readString(), data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    ParcelableWriter.writeParcelable(reply, preview, 1);
                    return true;
                default:
                    // Codes outside 1 to 13 go to Binder's base handling of system transactions.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Writes a Parcelable with a leading presence flag, the counterpart to a reader that returns
     * null on 0.
     */
    abstract class ParcelableWriter {
        /**
         * Has no logic of its own and always delegates to writeNullableParcelable.
         */
        public static <T extends Parcelable> void writeParcelable(Parcel parcel, T value, int flags) {
            writeNullableParcelable(parcel, value, flags);
        }

        public static <T extends Parcelable> void writeNullableParcelable(Parcel parcel, T value, int flags) {
            // A non-null value is written as 1 followed by its own writeToParcel output, and null
            // is written as a single 0. For example, a missing preview adds just one int to the
            // reply.
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    /**
     * A do-nothing implementation: numeric results are 0, object results are null, boolean checks
     * are false, and asBinder is null.
     */
    class Default implements EncyptionInterface {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.coloros.encryption.EncyptionInterface
        public int checkPassword(String password, int parentDirId, boolean withCheck) {
            return 0;
        }

        @Override // com.coloros.encryption.EncyptionInterface
        public void clearKey(String password) {
        }

        @Override // com.coloros.encryption.EncyptionInterface
        public String decryptName(String encryptedName) {
            return null;
        }

        @Override // com.coloros.encryption.EncyptionInterface
        public int encryptFile(String pkgName, String filePath, String fileName, String fileKey, String extra, int dirType, String ivKey, boolean isHidden) {
            return 0;
        }

        @Override // com.coloros.encryption.EncyptionInterface
        public int encryptFiles(List<String> list, int[] dirTypes, boolean isCameraSave, IEncryptProgressListener listener) {
            return 0;
        }

        @Override // com.coloros.encryption.EncyptionInterface
        public ImageInfo getImageInfo(String imageType, long imageWidth, long imageHeight, String offset, String mimeType) {
            return null;
        }

        @Override // com.coloros.encryption.EncyptionInterface
        public Bitmap getPreview(String keyEx, int previewSize, int previewScale, int width) {
            return null;
        }

        @Override // com.coloros.encryption.EncyptionInterface
        public Bitmap getThumbnail(String filePath, String mimeType) {
            return null;
        }

        @Override // com.coloros.encryption.EncyptionInterface
        public boolean isEncrypted() {
            return false;
        }

        @Override // com.coloros.encryption.EncyptionInterface
        public boolean isSupported() {
            return false;
        }

        @Override // com.coloros.encryption.EncyptionInterface
        public void registerCallback(CallbackInterface callback) {
        }

        @Override // com.coloros.encryption.EncyptionInterface
        public void setAutoEncrypt(boolean enabled) {
        }

        @Override // com.coloros.encryption.EncyptionInterface
        public void setOption(int option, String args) {
        }
    }
}
