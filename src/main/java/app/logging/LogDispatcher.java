/*
 * Fans each log call out to registered writers, after folding an optional throwable's stack trace
 * into the message; each writer applies its own level filter.
 */
package app.logging;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LogDispatcher {
    /**
     * Copy-on-write list, so dispatch iterates a snapshot and concurrent adds or clears never
     * disturb the loop.
     */
    public final List writers = new CopyOnWriteArrayList();

    public LogDispatcher() {
    }

    public void addWriter(LogWriter writer) {
        this.writers.add(((LogWriter) LogUtils.requireNonNull(writer)));
    }

    public void addWriters(List list) {
        this.writers.addAll((Collection) LogUtils.requireNonNull(list));
    }

    public void clear() {
        this.writers.clear();
    }

    public int dispatch(int level, String tag, String msg, Throwable tr) {
        synchronized (this) {
            String content;
            if (tr != null && msg != null) {
                content = LogUtils.appendThrowable(msg, tr);
            } else {
                // A null msg with a throwable sends only its trace; with both null, content is
                // null and nothing is written.
                content = tr == null ? msg : LogUtils.stackTraceToString(tr);
            }

            if (!LogUtils.isEmpty(content)) {
                Iterator iterator = this.writers.iterator();

                while (iterator.hasNext()) {
                    LogWriter writer = (LogWriter) (iterator.next());
                    if (writer.isLoggable(level)) {
                        writer.println(level, tag, content);
                    }
                }
            }
        }
        return 0;
    }
}
