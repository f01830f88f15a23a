/*
 * Both checks return true unconditionally, and the INSTANCE singleton holds no state.
 */
package app.metadata;

public final class FeatureFlags {

    public static final FeatureFlags INSTANCE = new FeatureFlags();

    public static final boolean isSupported() {
        return true;
    }

    public static final boolean isEnabled() {
        return true;
    }
}
