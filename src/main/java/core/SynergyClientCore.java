package core;

import android.content.Context;
import android.util.Log;

import callback.SynergyClientDelegate;
import synergy.client2.SynergyClient;

/**
 * Base of the synergy clients (linker, service and car): holds the context, the delegate that
 * hears about the connection, and the last known enabled state.
 */
public abstract class SynergyClientCore implements SynergyClient {

    public final Context context;
    public SynergyClientDelegate delegate;
    public boolean synergyEnabled;

    public SynergyClientCore(Context context) {
        this.context = context;
    }

    public abstract String getTag();

    public abstract int getClientType();

    public abstract void initEnabledListener();

    public void init() {
        initEnabledListener();
    }

    /**
     * Reads the enabled state again; tells the delegate when it changed and notify is set. The first
     * read (notify not set) tells it when synergy is already enabled, so a PC connected before the
     * client started is not missed.
     */
    public void updateEnabledState(boolean notify) {
        boolean enabled = isSynergyEnabled();
        boolean changed = enabled != synergyEnabled;
        synergyEnabled = enabled;
        Log.d(getTag(), "updateEnabledState enabled: " + enabled + ", changed: " + changed);
        if ((notify ? changed : enabled) && delegate != null) {
            delegate.onSynergyEnabled(enabled);
        }
    }

    @Override
    public void registerDelegate(SynergyClientDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void clearDelegate() {
        this.delegate = null;
    }
}
