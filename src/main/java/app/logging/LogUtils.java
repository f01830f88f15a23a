/*
 * Static string helpers for the logging classes: null checks and turning a throwable, with its
 * printed causes, into text.
 */
package app.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public abstract class LogUtils {
    public static final String lineSeparator=System.getProperty("line.separator");

    public static String appendThrowable(String msg, Throwable tr) {
        // Example: msg "boom" with an IOException gives "boom", a newline, then the trace; if the
        // trace is suppressed, the result is "boom" followed by a bare newline.
        return tr == null ? msg : (new StringBuilder()).append(msg).append("\n").append(stackTraceToString(tr)).toString();
    }

    public static boolean isEmpty(CharSequence input) {
        return input == null || input.length() == 0;
    }

    public static Object requireNonNull(Object obj) {
        if (obj == null) {
            throw new NullPointerException();
        } else {
            return obj;
        }
    }

    public static String stackTraceToString(Throwable tr) {
        if (tr == null)  return "";
        // Host lookup failures anywhere in the cause chain produce no stack trace.
        for (Throwable err = tr; err != null; err = err.getCause()) {
            if (err instanceof UnknownHostException)
                return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Prints the full trace, including its causes, into the in-memory writer.
        tr.printStackTrace(pw);
        pw.flush();

        return sw.toString();
    }
}
