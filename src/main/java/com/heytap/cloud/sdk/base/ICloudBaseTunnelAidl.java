/*
 * Binder interface for sending keyed, typed requests with map parameters to another process.
 * sendTunnelData returns only a success flag. requestTunnelData also gets back a result map filled
 * by the remote side. sendTunnelDataWithCallback passes an ICloudBaseCallBack for later results.
 * Stub dispatches transaction codes 1, 2 and 3 to these three methods, and Proxy writes the same
 * fields in the same order, so each side must read exactly what the other wrote. Default answers
 * false to each call.
 */
package com.heytap.cloud.sdk.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public abstract interface ICloudBaseTunnelAidl extends IInterface {
  /**
   * result is in-out: its entries are sent to the remote side, and the entries returned in the
   * reply are put back into the same map.
   */
  abstract boolean requestTunnelData(final String key, final int type, final Map params, final Map result) throws RemoteException;
  
  abstract boolean sendTunnelData(final String key, final int type, final Map params) throws RemoteException;
  
  abstract boolean sendTunnelDataWithCallback(final String key, final int type, final Map params, final ICloudBaseCallBack callBack) throws RemoteException;
  
  abstract class Stub extends Binder implements ICloudBaseTunnelAidl {
    public Stub() {
      attachInterface(this, "com.heytap.cloud.sdk.base.ICloudBaseTunnelAidl");
    }
    
    @Override
    public IBinder asBinder() {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // 1598968902 is the interface transaction: reply with the descriptor
      if (code != IBinder.INTERFACE_TRANSACTION) {
        // Codes nest in reverse: 3 is handled innermost, then 2, and 1 after both blocks; unknown
        // codes go to Binder's default handling.
        if (code != 1) {
          if (code != 2) {
            if (code != 3)
              return super.onTransact(code, data, reply, flags); 
            data.enforceInterface("com.heytap.cloud.sdk.base.ICloudBaseTunnelAidl");
            String key = data.readString();
            int type = data.readInt();
            HashMap params = data.readHashMap(getClass().getClassLoader());
            // A null binder from the caller becomes a null callback and is passed on unchanged.
            ICloudBaseCallBack callBack = ICloudBaseCallBack.Stub.asInterface(data.readStrongBinder());
            boolean result = sendTunnelDataWithCallback(key, type, (Map)params, callBack);
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
          } 
          data.enforceInterface("com.heytap.cloud.sdk.base.ICloudBaseTunnelAidl");
          String key = data.readString();
          int type = data.readInt();
          ClassLoader classLoader = getClass().getClassLoader();
          HashMap params = data.readHashMap(classLoader);
          // The caller's result map is unparceled so the implementation can read it and add to it.
          // It is then written after the boolean, which is the order Proxy reads the reply in.
          HashMap resultMap = data.readHashMap(classLoader);
          boolean result = requestTunnelData(key, type, (Map)params, (Map)resultMap);
          reply.writeNoException();
          reply.writeInt(result ? 1 : 0);
          reply.writeMap((Map)resultMap);
          return true;
        } 
        data.enforceInterface("com.heytap.cloud.sdk.base.ICloudBaseTunnelAidl");
        String key = data.readString();
        int type = data.readInt();
        HashMap params = data.readHashMap(getClass().getClassLoader());
        boolean result = sendTunnelData(key, type, (Map)params);
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        return true;
      } 
      reply.writeString("com.heytap.cloud.sdk.base.ICloudBaseTunnelAidl");
      return true;
    }
    
    /**
     * Every method transacts on mRemote, so it must hold the remote binder before any call.
     */
    public static class Proxy implements ICloudBaseTunnelAidl {
      public IBinder mRemote;
      
      @Override
      public IBinder asBinder() {
        return this.mRemote;
      }
      
      @Override
      public boolean requestTunnelData(String key, int type, Map params, Map result) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.heytap.cloud.sdk.base.ICloudBaseTunnelAidl");
          data.writeString(key);
          data.writeInt(type);
          // params is written before result, matching the order in which Stub reads them for code
          // 2.
          data.writeMap(params);
          data.writeMap(result);
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
          // For example, a reply int of 1 gives true and 0 gives false, and this flag is read
          // before the map, as Stub wrote it.
          boolean success = reply.readInt() != 0;
          // Entries from the reply are put into the caller's own result map, so the caller sees
          // the remote output through the object it passed in.
          reply.readMap(result, getClass().getClassLoader());
          return success;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public boolean sendTunnelData(String key, int type, Map params) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.heytap.cloud.sdk.base.ICloudBaseTunnelAidl");
          data.writeString(key);
          data.writeInt(type);
          data.writeMap(params);
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public boolean sendTunnelDataWithCallback(String key, int type, Map params, ICloudBaseCallBack callBack) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.heytap.cloud.sdk.base.ICloudBaseTunnelAidl");
          data.writeString(key);
          data.writeInt(type);
          data.writeMap(params);
          // Sends the callback's binder so the remote side can call onResult later, or a null
          // binder when no callback is given.
          data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
          this.mRemote.transact(3, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
    }
  }
  
  /**
   * No-op implementation with no binder; each request reports false without doing anything.
   */
  class Default implements ICloudBaseTunnelAidl {
    @Override
    public IBinder asBinder() {
      return null;
    }
    
    @Override
    public boolean requestTunnelData(String key, int type, Map params, Map result) throws RemoteException {
      return false;
    }
    
    @Override
    public boolean sendTunnelData(String key, int type, Map params) throws RemoteException {
      return false;
    }
    
    @Override
    public boolean sendTunnelDataWithCallback(String key, int type, Map params, ICloudBaseCallBack callBack) throws RemoteException {
      return false;
    }
  }
}
