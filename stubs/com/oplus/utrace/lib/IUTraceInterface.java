/*
 * Stand-in for the binder contract of the trace agent's service (com.oplus.utrace.core.UTraceService,
 * another program; no registry serves it). Records travel as the strings UTraceRecordV2 serializes to.
 * The README names it.
 */
package com.oplus.utrace.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IUTraceInterface extends IInterface {
    /** A batch of records; nonzero when the agent took them. */
    int addTraces(List<String> records) throws RemoteException;

    /** One record; nonzero when the agent took it. */
    int addTrace2(String record) throws RemoteException;

    /** One record in the legacy form. */
    void addTrace(String legacyRecord) throws RemoteException;

    abstract class Stub extends Binder implements IUTraceInterface {
        public Stub() {
            attachInterface(this, IUTraceInterface.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IUTraceInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(IUTraceInterface.class.getName());
            return local instanceof IUTraceInterface ? (IUTraceInterface) local : null;
        }
    }
}
