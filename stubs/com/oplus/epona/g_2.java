package com.oplus.epona;

/*
 * Stand-in for the default caller-permission check of the phone maker's IPC framework (Epona; no registry serves it; minified
 * names kept as the code calls them). It works in this process only: providers and channels are
 * registered and looked up here, and a call runs through the interceptors to its provider.
 */
import android.content.Context;
import android.os.Binder;
import android.os.Process;

public class g_2 implements e_2 {
    /** Only this process itself may call. */
    @Override
    public boolean a(Context context) {
        return Binder.getCallingUid() == Process.myUid();
    }
}
