/*
 * For requests whose host is "gc", an SdkInfo version below 2.0 refuses the direct launch and
 * sends compatibility launches to GcLauncher. Every other case goes to a new
 * DefaultLaunchStrategy. Example: version 1.5 gives launchDirect false, while version 2.0 uses the
 * default.
 */
package app.sdk.core;

import android.content.Context;

import java.util.Map;

public class GcLaunchStrategy implements LaunchStrategy {
    
    @Override
    public boolean launchDirect(Context context, Map request) {
        if ("gc".equals(UriParams.of(request).getHost())) {
            if (SdkInfo.getVersion(context) < 2.0f) {
                return false;
            }
        }
        LaunchStrategy defaultStrategy = new DefaultLaunchStrategy();
        return defaultStrategy.launchDirect(context, request);
    }

    @Override
    public boolean launchCompat(Context context, Map request) {
        if ("gc".equals(UriParams.of(request).getHost())) {
            if (SdkInfo.getVersion(context) < 2.0f) {
                return GcLauncher.launchCompat(context, request);
            }
        }
        LaunchStrategy defaultStrategy = new DefaultLaunchStrategy();
        return defaultStrategy.launchCompat(context, request);
    }
}
