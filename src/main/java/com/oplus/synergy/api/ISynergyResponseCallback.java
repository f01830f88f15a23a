/*
 * Binder interface for three replies: onConfirm and onReject carry no arguments, and onResponse
 * carries one nullable Response. Stub.asInterface gives a caller either the local object or a
 * Proxy. The Proxy's methods send the interface token, the optional Response and code 1, 2 or 3 in
 * a synchronous transaction. Stub.onTransact checks the token, calls the matching method and then
 * writes a shared no-exception header. ResponseParcelHelper marks the Response with a 1 or 0
 * presence flag, and Default ignores every call.
 */
package com.oplus.synergy.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ISynergyResponseCallback extends IInterface {
   void onConfirm() throws RemoteException;

   void onReject() throws RemoteException;

   void onResponse(Response response) throws RemoteException;

   public abstract static class ResponseParcelHelper {
      /**
       * A 0 flag returns null without calling the creator. Any other value rebuilds the object
       * from the bytes that follow.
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
       * Writes 1 and then the object's fields, or only 0 when it is null, which is the form
       * readNullableParcelable expects.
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
   }

   public abstract static class Stub extends Binder implements ISynergyResponseCallback {
      /**
       * Attaching the descriptor lets asInterface hand same-process callers this object instead of
       * a Proxy.
       */
      public Stub() {
         this.attachInterface(this, "com.oplus.synergy.api.ISynergyResponseCallback");
      }

      /**
       * A null binder gives null, and a local implementation is returned directly. Anything else
       * is wrapped in a new Proxy.
       */
      public static ISynergyResponseCallback asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         }

         IInterface localInterface = binder.queryLocalInterface("com.oplus.synergy.api.ISynergyResponseCallback");
         if (localInterface != null && localInterface instanceof ISynergyResponseCallback) {
            return (ISynergyResponseCallback)localInterface;
         }

         return new ISynergyResponseCallback.Stub.Proxy(binder);
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface("com.oplus.synergy.api.ISynergyResponseCallback");
         }

         if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString("com.oplus.synergy.api.ISynergyResponseCallback");
            return true;
         } else {
            // The nested checks dispatch 1 to onConfirm, 2 to onReject and 3 to onResponse. Any
            // other code returns through Binder.onTransact before a reply is written.
            if (code != 1) {
               if (code != 2) {
                  if (code != 3) {
                     return super.onTransact(code, data, reply, flags);
                  } else {
                     this.onResponse(ResponseParcelHelper.readParcelable(data, Response.CREATOR));
                  }
               } else {
                  this.onReject();
               }
            } else {
               this.onConfirm();
            }

            // Reached after each of the three calls, so every handled code replies with only the
            // exception header and no data.
            reply.writeNoException();
            return true;
         }
      }

      /**
       * Marshals each call into one synchronous transaction on remote. Both parcels are recycled
       * in finally, even if transact throws.
       */
      public static class Proxy implements ISynergyResponseCallback {
         public IBinder remote;

         public Proxy(IBinder remote) {
            this.remote = remote;
         }

         public IBinder asBinder() {
            return this.remote;
         }

         public void onConfirm() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.oplus.synergy.api.ISynergyResponseCallback");
               // Only the token is sent, so for code 1 the Stub side reads nothing but the
               // descriptor.
               this.remote.transact(1, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void onReject() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.oplus.synergy.api.ISynergyResponseCallback");
               this.remote.transact(2, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void onResponse(Response response) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.oplus.synergy.api.ISynergyResponseCallback");
               // A null response is sent as a lone 0 and arrives at onResponse as null.
               ResponseParcelHelper.writeParcelable(data, response, 0);
               this.remote.transact(3, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }
      }
   }

   /**
    * No-op implementation whose asBinder returns null.
    */
   public static class Default implements ISynergyResponseCallback {
      public void onConfirm() {
      }

      public void onReject() {
      }

      public void onResponse(Response response) {
      }

      public IBinder asBinder() {
         return null;
      }
   }
}
