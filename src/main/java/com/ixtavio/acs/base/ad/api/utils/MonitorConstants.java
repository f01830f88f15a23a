package com.ixtavio.acs.base.ad.api.utils;

/** The placeholders a monitor URL may hold, filled in by MonitorReportUtils before it is sent. */
public final class MonitorConstants {
    /** Device placeholders; MonitorReportUtils.getDeviceValueByKey gives each one's value. */
    public static final String[] KEY_ARRAY_DEVICE = {"$c$", "$h$", "$m$", "$w$", "$av$", "$bd$", "$ca$", "$ct$",
            "$rf$", "$nt$", "$os$", "$ov$", "$rg$", "$ua$", "$lan$", "$pkg$"};
    /** Event placeholders: none has a value yet (MonitorReportUtils.getEventValueByKey). */
    public static final String[] KEY_ARRAY_EVENT = {};

    private MonitorConstants() {
    }
}
