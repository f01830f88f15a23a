/*
 * For requests whose host is "mk_op", a version code below 2000000 for
 * HostPackages.marketOpPackage() refuses the direct launch and hands compatibility launches to
 * RouteHelper.routeRequest. Other requests use DefaultLaunchStrategy. An uninstalled package reads
 * as 0, so it takes that branch too.
 */
package app.sdk.core;

import android.content.Context;

import java.util.Map;

public class OpLaunchStrategy implements LaunchStrategy {

    @Override
    public boolean launchDirect(Context context, Map request) {
        if ("mk_op".equals(UriParams.of(request).getHost())) {
            if (PackageUtils2.getVersionCodeOf(context, HostPackages.marketOpPackage()) < 2000000) {
                return false;
            }
        }
        LaunchStrategy defaultStrategy = new DefaultLaunchStrategy();
        return defaultStrategy.launchDirect(context, request);
    }

    @Override
    public boolean launchCompat(Context context, Map request) {
        if ("mk_op".equals(UriParams.of(request).getHost())) {
            if (PackageUtils2.getVersionCodeOf(context, HostPackages.marketOpPackage()) < 2000000) {
                return RouteHelper.routeRequest(context, request);
            }
        }
        LaunchStrategy defaultStrategy = new DefaultLaunchStrategy();
        return defaultStrategy.launchCompat(context, request);
    }
}
