/*
 * Base client whose enabled state follows the pc_connect_state secure setting. A value of 1 or 2
 * means enabled, and a missing setting reads as -1, so it counts as disabled. When
 * pc_connect_support is 1, initEnabledListener watches that setting and calls
 * updateEnabledState(true) on each change. Input events count as synergy when their device id
 * falls between 989 and 1008.
 */
package synergy.client2;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;

import core.SynergyClientCore;

public abstract class BaseSynergyClient extends SynergyClientCore {

    public final ContentObserver stateObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Log.d(getTag(), "linker connect state change");
            updateEnabledState(true);
        }
    };

    public BaseSynergyClient(Context context) {
        super(context);
    }

    @Override
    public boolean isSynergyEvent(MotionEvent event) {
        if (event == null) {
            Log.w(getTag(), "isSynergyEvent event is null");
            return false;
        }

        int deviceId = event.getDeviceId();
        Log.d(getTag(), "isSynergyEvent deviceId: " + deviceId);

        // The two ranges meet, so this covers 989 to 1008 inclusive: 998 and 999 both pass, while
        // 988 and 1009 do not.
        return (deviceId >= 989 && deviceId <= 998)
                || (deviceId >= 999 && deviceId <= 1008);
    }

    @Override
    public boolean isSynergyEnabled() {
        int connectState = Settings.Secure.getInt(context.getContentResolver(), "pc_connect_state", -1);
        Log.d(getTag(), "isSynergyEnabled connectState: " + connectState);
        return connectState == 1 || connectState == 2;
    }

    @Override
    public int getClientType() {
        return 2;
    }

    @Override
    public void initEnabledListener() {
        Log.d(getTag(), "initEnabledListener");
        int supportLinker = Settings.Secure.getInt(context.getContentResolver(), "pc_connect_support", -1);
        if (supportLinker == 1) {
            // Unregistering first keeps repeated calls from stacking the same observer twice.
            context.getContentResolver().unregisterContentObserver(stateObserver);
            context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("pc_connect_state"), true, stateObserver);
            // The initial check passes false, while the observer passes true on each change.
            updateEnabledState(false);
            return;
        }
        Log.d(getTag(), "init, not support linker connect");
    }
}
