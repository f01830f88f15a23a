/*
 * A shared startTime field plus an empty init hook that runs at class load.
 */
package app.support2;

public abstract class Bootstrap {
    public static long startTime;
    static {
        init();
    }
    public static void init(){}
}
