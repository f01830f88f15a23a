/*
 * Contract for a log sink: a level filter and a write call.
 */
package app.logging;

public interface LogWriter {

    boolean isLoggable(int level);

    int println(int level, String tag, String msg);
}
