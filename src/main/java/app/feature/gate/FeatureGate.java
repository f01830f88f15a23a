package app.feature.gate;

import android.app.Activity;
import android.content.Context;

/**
 * An optional feature: support check, enabled state, connection state
 * and a dialog shown from an activity.
 */
public interface FeatureGate {

    boolean isSupported(Context context);

    boolean isEnabled();

    void setEnabled(Context context, boolean enabled);

    boolean isConnected();

    /**
     * Takes an Activity rather than a Context because it shows a dialog.
     */
    void showDialog(Activity activity);
}
