/*
 * Stand-in for the device-connect SDK (outside this program; no registry serves it): its configuration holder.
 * The README names it.
 */
package config;

public final class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();

    private SdkConfig() {}

    public static SdkConfig getInstance() {
        return INSTANCE;
    }
}
