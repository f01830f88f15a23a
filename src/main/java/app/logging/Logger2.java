/*
 * Static logging front end: every level method funnels into logThrowable, which hands the call to
 * one shared dispatcher created when the class loads. Writers must be registered through addWriter
 * or addWriters before messages go anywhere.
 */
package app.logging;

import java.util.List;

public abstract class Logger2 {
    public static LogDispatcher dispatcher;

    static {
        dispatcher=((new LogDispatcher()));
    }

    public static void addWriter(LogWriter writer) {
        dispatcher.addWriter((LogWriter) LogUtils.requireNonNull(writer));
    }

    public static void addWriters(List writers) {
        dispatcher.addWriters((List) LogUtils.requireNonNull(writers));
    }

    public static void clear() {
        dispatcher.clear();
    }

    public static int debug(String tag, String msg) {
        // Level numbers match the android.util.Log constants: 3 debug, 4 info, 5 warn, 6 error.
        return log(3, tag, msg);
    }

    public static int debugThrowable(String tag, String msg, Throwable tr) {
        return logThrowable(3, tag, msg, tr);
    }

    public static int error(String tag, String msg) {
        return log(6, tag, msg);
    }

    public static int errorThrowable(String tag, String msg, Throwable tr) {
        return logThrowable(6, tag, msg, tr);
    }

    public static int info(String tag, String msg) {
        return log(4, tag, msg);
    }


    public static int log(int level, String tag, String msg) {
        return logThrowable(level, tag, msg, (Throwable)null);
    }

    public static int logThrowable(int level, String tag, String msg, Throwable tr) {
        // Throws NullPointerException if the public dispatcher field has been set to null;
        // otherwise returns dispatch's result, which is 0.
        return ((LogDispatcher) LogUtils.requireNonNull(dispatcher)).dispatch(level, tag, msg, tr);
    }

    public static int warn(String tag, String msg) {
        return log(5, tag, msg);
    }

    public static int warnThrowable(String tag, String msg, Throwable tr) {
        return logThrowable(5, tag, msg, tr);
    }
}
