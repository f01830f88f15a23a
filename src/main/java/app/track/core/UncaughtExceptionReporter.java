/*
 * Records an uncaught exception as a crash event, then passes it to the default handler that
 * existed when the reporter was built. install makes this reporter the process-wide default. On a
 * crash, the stack trace is turned into text and wrapped in a CrashLogEntry with event type 1 and
 * the crash time. The entry is sent through EventSender before the earlier handler runs.
 */
package app.track.core;

import android.content.Context;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

import app.track.event.EventSender;

import app.track.model.CrashLogEntry;

import app.track.util.TrackLog;

public class UncaughtExceptionReporter implements Thread.UncaughtExceptionHandler {

    public Context context;
    public Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * The application context avoids holding an activity, and the handler that was default before
     * this one is captured here: a crash is handed on to it once recorded.
     */
    public UncaughtExceptionReporter(Context context) {
        this.context = context.getApplicationContext();
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public void install() {
        // Skips registration when the captured earlier handler is this very object, which would
        // make uncaughtException call itself.
        if (this == this.defaultHandler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static String exceptionMessage() {
        return "StatisticsExceptionHandler: get the uncaughtException.";
    }

    @Override
    public void uncaughtException(Thread t, Throwable throwable) {
        TrackLog.debug("StatisticsExceptionHand", () -> exceptionMessage());
        String stackTraceToString = stackTraceToString(throwable);
        long throwableTime = System.currentTimeMillis();
        // A null or empty trace, as when printing fails, sends no event, but the earlier handler
        // is still called below.
        if (!TextUtils.isEmpty(stackTraceToString)) {
            CrashLogEntry crashLogEntry = new CrashLogEntry(context);
            crashLogEntry.setEventType(1);
            crashLogEntry.setEventTime(throwableTime);
            crashLogEntry.setStackTrace(stackTraceToString);
            EventSender.send(this.context, crashLogEntry);
        }
        // This is null when no default handler existed at construction, and then nothing runs
        // after the report.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, throwable);
        }
    }

    public final String stackTraceToString(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        try {
            // Any exception while printing is logged and turned into null, which uncaughtException
            // treats as nothing to report. The writer is closed in either case.
            throwable.printStackTrace(printWriter);
            return stringWriter.toString();
        } catch (Exception e) {
            TrackLog.warn("StatisticsExceptionHand", () -> e.toString());
            return null;
        } finally {
            printWriter.close();
        }
    }
}
