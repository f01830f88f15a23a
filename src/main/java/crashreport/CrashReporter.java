package crashreport;

import android.content.Context;

import sc.CrashContext;
import sc.CrashHandler;
import sc.CrashEventSender;

public class CrashReporter {
    public long appId;

    public CrashEventSender eventSender;

    /**
     * Initializes the shared crash context as soon as the reporter is built, before start is
     * called.
     */
    public CrashReporter(Context context, long appId) {
        CrashContext.init(context);
        this.appId = appId;
    }

    public static CrashReporter create(Context context, long appId) {
        return new CrashReporter(context, appId);
    }

    public CrashEventSender getEventSender(){
        return eventSender;
    }

    /**
     * The sender is created before registering, so the handler can reach it through
     * getEventSender. Until start runs, it is null.
     */
    public void start(CrashListener crashListener) {
        eventSender = new CrashEventSender(appId, crashListener);
        CrashHandler.getInstance().register(this);
    }
}
