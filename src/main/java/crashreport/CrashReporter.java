package crashreport;

import android.content.Context;

import app.stats.AppContext;
import app.stats.CrashHandler2;
import app.stats.ModuleRecord;
import crashapi.ModuleProvider;

public class CrashReporter implements ModuleProvider {
    public long appId;

    public ModuleRecord eventSender;

    /**
     * Initializes the shared crash context as soon as the reporter is built, before start is
     * called.
     */
    public CrashReporter(Context context, long appId) {
        AppContext.setContext(context);
        this.appId = appId;
    }

    public static CrashReporter create(Context context, long appId) {
        return new CrashReporter(context, appId);
    }

    @Override
    public ModuleRecord getModuleRecord() {
        return eventSender;
    }

    /**
     * The sender is created before registering, so the handler can reach it through
     * getModuleRecord. Until start runs, it is null.
     */
    public void start(CrashListener crashListener) {
        eventSender = new ModuleRecord(appId, crashListener);
        CrashHandler2.getInstance().addListener(this);
    }
}
