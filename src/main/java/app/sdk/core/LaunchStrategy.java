/*
 * Two launch routes for a request map, each reporting success as a boolean.
 */
package app.sdk.core;

import android.content.Context;

import java.util.Map;

public interface LaunchStrategy {

    boolean launchDirect(Context context, Map request);

    boolean launchCompat(Context context, Map request);
}
