/*
 * Binder interface that carries one result map back across processes. On the receiving side Stub
 * handles transaction 1 by unparceling the map and calling onResult. On the calling side Proxy
 * writes the descriptor token and the map, then transacts. Default does nothing and has no binder,
 * so both ends must agree on code 1 and the field order.
 */
package com.heytap.cloud.sdk.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public abstract interface ICloudBaseCallBack extends IInterface {
  abstract void onResult(final Map result) throws RemoteException;
  
  abstract class Stub extends Binder implements ICloudBaseCallBack {
    public Stub() {
      attachInterface(this, "com.heytap.cloud.sdk.base.ICloudBaseCallBack");
    }
    
    /**
     * A null binder gives null. A binder living in this process returns its local object, so calls
     * skip parceling; otherwise the binder is wrapped in a Proxy.
     */
    public static ICloudBaseCallBack asInterface(IBinder binder) {
      if (binder == null)
        return null; 
      IInterface iInterface = binder.queryLocalInterface("com.heytap.cloud.sdk.base.ICloudBaseCallBack");
      return (iInterface != null && iInterface instanceof ICloudBaseCallBack) ? 
        (ICloudBaseCallBack)iInterface : new Proxy(binder);
    }
    
    @Override
    public IBinder asBinder() {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // 1598968902 is the interface transaction: reply with the descriptor
      if (code != IBinder.INTERFACE_TRANSACTION) {
        if (code != 1)
          return super.onTransact(code, data, reply, flags); 
        // enforceInterface throws SecurityException if the caller wrote a different descriptor
        // token.
        data.enforceInterface("com.heytap.cloud.sdk.base.ICloudBaseCallBack");
        // Uses this class's loader so that parcelable values inside the map can be rebuilt.
        HashMap hashMap = data.readHashMap(getClass().getClassLoader());
        onResult((Map)hashMap);
        reply.writeNoException();
        return true;
      } 
      reply.writeString("com.heytap.cloud.sdk.base.ICloudBaseCallBack");
      return true;
    }
    
    public static class Proxy implements ICloudBaseCallBack {
      public IBinder mRemote;
      
      public Proxy(IBinder remote) {
        this.mRemote = remote;
      }
      
      @Override
      public IBinder asBinder() {
        return this.mRemote;
      }
      
      @Override
      public void onResult(Map result) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.heytap.cloud.sdk.base.ICloudBaseCallBack");
          data.writeMap(result);
          // Flag 0 makes this a blocking two-way call, and readException rethrows any exception
          // the remote side wrote into the reply.
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
        } finally {
          // Recycling in finally returns both parcels to the pool even when transact throws.
          reply.recycle();
          data.recycle();
        } 
      }
    }
  }
  
  class Default implements ICloudBaseCallBack {
    @Override
    public IBinder asBinder() {
      return null;
    }
    
    @Override
    public void onResult(Map result) throws RemoteException {}
  }
}
