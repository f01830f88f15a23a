/*
 * Picks the strategy by exact scheme string; null, unknown or differently cased schemes all get
 * DefaultLaunchStrategy.
 */
package app.sdk.core;

public abstract class LaunchStrategyFactory {

    public static LaunchStrategy create(String scheme) {
        if ("mk".equals(scheme)) {
            return new MkLaunchStrategy();
        } else if ("gc".equals(scheme)) {
            return new GcLaunchStrategy();
        } else if ("mk_op".equals(scheme)) {
            return new OpLaunchStrategy();
        }
        return new DefaultLaunchStrategy();
    }
}
