/*
 * Hands out one shared Action built with argument 0, created when DefaultHolder is first
 * initialised; getDefaultConfig returns that same object on every call.
 */
package app.support2;

public final class ServiceLocator {
    public static final ServiceLocator INSTANCE = new ServiceLocator();

    public static final class DefaultHolder {
        public static final DefaultHolder INSTANCE = new DefaultHolder();
        public static final Action CONFIG = new Action(0);

        public final Action getConfig() {
            return CONFIG;
        }
    }

    public final Action getDefaultConfig() {
        return DefaultHolder.INSTANCE.getConfig();
    }

}
