/*
 * Binder interface through which one process reports file-transfer events to another and asks it
 * questions. The caller uses a Proxy obtained from Stub.asInterface. Each Proxy method writes the
 * interface token and its arguments, transacts with a fixed code from 1 to 6, and reads back any
 * exception and result. In the implementing process, Stub.onTransact checks the token, dispatches
 * on the code to the matching abstract method and writes the reply. FileTransferParcelHelper gives
 * FileInfo and FilePosition arguments a null flag and encodes lists in the layout
 * createTypedArrayList expects, while Default answers false, null or nothing.
 */
package com.oplus.synergy.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface ISynergyFileTransferCallback extends IInterface {
   /**
    * Answered as an int in the reply: 1 for true and 0 for false.
    */
   boolean checkFileExists(String name, String path) throws RemoteException;

   /**
    * The returned list may be null. It travels as -1 and comes back as null from
    * createTypedArrayList.
    */
   List<FileInfo> getFilePage(FilePosition position) throws RemoteException;

   void onFileEnd(FileInfo info) throws RemoteException;

   void onFileError(FileInfo info) throws RemoteException;

   void onFileStart(FileInfo info) throws RemoteException;

   void onProgress(int progress) throws RemoteException;

   public abstract static class FileTransferParcelHelper {
      /**
       * Reads the flag int written by writeNullableParcelable. A 0 yields null without touching
       * the creator, and any other value builds the object from the bytes that follow.
       */
      public static <T extends Parcelable> T readNullableParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
         T value;
         if (parcel.readInt() != 0) {
            value = creator.createFromParcel(parcel);
         } else {
            value = null;
         }

         return value;
      }

      public static <T extends Parcelable> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
         return readNullableParcelable(parcel, creator);
      }

      /**
       * Writes 1 and then the object's fields, or a lone 0 for null, which readNullableParcelable
       * maps back to null.
       */
      public static void writeNullableParcelable(Parcel parcel, Parcelable parcelable, int flags) {
         if (parcelable != null) {
            parcel.writeInt(1);
            parcelable.writeToParcel(parcel, flags);
         } else {
            parcel.writeInt(0);
         }

      }

      public static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
         writeNullableParcelable(parcel, parcelable, flags);
      }

      /**
       * Produces the list layout that Parcel.createTypedArrayList reads: -1 for a null list,
       * otherwise the size followed by one flagged element each. Two FileInfo entries give 2, 1,
       * first fields, 1, second fields, while an empty list gives just 0.
       */
      public static <T extends Parcelable> void writeTypedArray(Parcel parcel, List<T> list, int flags) {
         if (list == null) {
            parcel.writeInt(-1);
         } else {
            int size = list.size();
            parcel.writeInt(size);

            for(int index = 0; index < size; ++index) {
               writeNullableParcelable(parcel, (Parcelable)list.get(index), flags);
            }
         }

      }

      public static void writeTypedList(Parcel parcel, List<FileInfo> list, int flags) {
         writeTypedArray(parcel, list, flags);
      }
   }

   public abstract static class Stub extends Binder implements ISynergyFileTransferCallback {
      public Stub() {
         this.attachInterface(this, "com.oplus.synergy.api.ISynergyFileTransferCallback");
      }

      /**
       * Returns null for a null binder. If the binder lives in this process and was registered by
       * the Stub constructor, it returns the object itself; otherwise it returns a new Proxy that
       * marshals every call.
       */
      public static ISynergyFileTransferCallback asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         }

         IInterface localInterface = binder.queryLocalInterface("com.oplus.synergy.api.ISynergyFileTransferCallback");
         if (localInterface != null && localInterface instanceof ISynergyFileTransferCallback) {
            return (ISynergyFileTransferCallback)localInterface;
         }

         return new ISynergyFileTransferCallback.Stub.Proxy(binder);
      }

      public IBinder asBinder() {
         return this;
      }

      /**
       * Codes 1 to 6 are inside the call range, so each one first passes enforceInterface, which
       * rejects a parcel that lacks this descriptor token.
       */
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface("com.oplus.synergy.api.ISynergyFileTransferCallback");
         }

         if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString("com.oplus.synergy.api.ISynergyFileTransferCallback");
            return true;
         } else {
            switch(code) {
            case 1:
               this.onProgress(data.readInt());
               reply.writeNoException();
               break;
            case 2:
               // writeNoException must come before the result int, because the Proxy calls
               // readException before readInt and reads in that order.
               int exists = this.checkFileExists(data.readString(), data.readString()) ? 1 : 0;
               reply.writeNoException();
               reply.writeInt(exists);
               break;
            case 3:
               this.onFileStart(FileTransferParcelHelper.readParcelable(data, FileInfo.CREATOR));
               reply.writeNoException();
               break;
            case 4:
               this.onFileEnd(FileTransferParcelHelper.readParcelable(data, FileInfo.CREATOR));
               reply.writeNoException();
               break;
            case 5:
               this.onFileError(FileTransferParcelHelper.readParcelable(data, FileInfo.CREATOR));
               reply.writeNoException();
               break;
            case 6:
               // The list is written with flags 1 (Parcelable.PARCELABLE_WRITE_RETURN_VALUE),
               // which FileInfo passes on to its Uri. A null list goes out as -1.
               List files = this.getFilePage(FileTransferParcelHelper.readParcelable(data, FilePosition.CREATOR));
               reply.writeNoException();
               FileTransferParcelHelper.writeTypedList(reply, files, 1);
               break;
            default:
               // Unknown codes go to Binder.onTransact, which returns false for any code it does
               // not handle.
               return super.onTransact(code, data, reply, flags);
            }

            return true;
         }
      }

      /**
       * Holds the remote binder and turns each interface call into one synchronous transaction.
       * Both parcels are recycled in finally, even when transact or readException throws.
       */
      public static class Proxy implements ISynergyFileTransferCallback {
         public IBinder remote;

         public Proxy(IBinder remote) {
            this.remote = remote;
         }

         public IBinder asBinder() {
            return this.remote;
         }

         public boolean checkFileExists(String name, String path) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.oplus.synergy.api.ISynergyFileTransferCallback");
               data.writeString(name);
               data.writeString(path);
               this.remote.transact(2, data, reply, 0);
               reply.readException();
               // Any non-zero int counts as true, matching the 1 or 0 that the Stub writes.
               return reply.readInt() != 0;
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public List<FileInfo> getFilePage(FilePosition position) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            List files;
            try {
               data.writeInterfaceToken("com.oplus.synergy.api.ISynergyFileTransferCallback");
               FileTransferParcelHelper.writeParcelable(data, position, 0);
               this.remote.transact(6, data, reply, 0);
               reply.readException();
               // Reads the count first. A -1 gives a null list; otherwise each flagged entry is
               // rebuilt through FileInfo.CREATOR.
               files = reply.createTypedArrayList(FileInfo.CREATOR);
            } finally {
               reply.recycle();
               data.recycle();
            }

            return files;
         }

         public void onFileEnd(FileInfo info) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.oplus.synergy.api.ISynergyFileTransferCallback");
               // A null info is sent as a single 0 and reaches onFileEnd as null on the Stub side.
               FileTransferParcelHelper.writeParcelable(data, info, 0);
               this.remote.transact(4, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void onFileError(FileInfo info) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.oplus.synergy.api.ISynergyFileTransferCallback");
               FileTransferParcelHelper.writeParcelable(data, info, 0);
               this.remote.transact(5, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void onFileStart(FileInfo info) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.oplus.synergy.api.ISynergyFileTransferCallback");
               FileTransferParcelHelper.writeParcelable(data, info, 0);
               this.remote.transact(3, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void onProgress(int progress) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.oplus.synergy.api.ISynergyFileTransferCallback");
               data.writeInt(progress);
               // Progress needs no null flag because an int cannot be null. Code 1 maps to
               // onProgress in onTransact.
               this.remote.transact(1, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }
      }
   }

   /**
    * Returns false from checkFileExists, null from getFilePage and null from asBinder, and ignores
    * the event methods.
    */
   public static class Default implements ISynergyFileTransferCallback {
      public boolean checkFileExists(String name, String path) {
         return false;
      }

      public List<FileInfo> getFilePage(FilePosition position) {
         return null;
      }

      public void onFileEnd(FileInfo info) {
      }

      public void onFileError(FileInfo info) {
      }

      public void onFileStart(FileInfo info) {
      }

      public void onProgress(int progress) {
      }

      public IBinder asBinder() {
         return null;
      }
   }
}
