/*
 * For requests whose host is "mk", a version code below 5100 from PackageUtils2.getMkVersionCode
 * routes both launch paths to MkLauncher; otherwise DefaultLaunchStrategy handles them. A missing
 * package reports 0, so it also takes the MkLauncher route.
 */
package app.sdk.core;

import android.content.Context;

import java.util.Map;

public class MkLaunchStrategy implements LaunchStrategy {

    
    @Override
    public boolean launchDirect(Context context, Map request) {
        // market versions below 5100 are launched through MkLauncher
        if ("mk".equals(UriParams.of(request).getHost())) {
            if (PackageUtils2.getMkVersionCode(context) < 5100) {
                return MkLauncher.launchDirect(context, request);
            }
        }
        LaunchStrategy defaultStrategy = new DefaultLaunchStrategy();
        return defaultStrategy.launchDirect(context, request);
    }

    /**
     * Example: version code 5000 sends launchCompat to MkLauncher, while 5100 or above goes to the
     * default.
     */
    @Override
    public boolean launchCompat(Context context, Map request) {
        if ("mk".equals(UriParams.of(request).getHost())) {
            if (PackageUtils2.getMkVersionCode(context) < 5100) {
                return MkLauncher.launchCompat(context, request);
            }
        }
        LaunchStrategy defaultStrategy = new DefaultLaunchStrategy();
        return defaultStrategy.launchCompat(context, request);
    }
}
