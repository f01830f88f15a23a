package com.heytap.httpdns.env;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The HTTPDNS module's local settings: whether HTTPDNS is on, the region and app version that key
 * the cached lookups, whether domain-unit sets are used, the hosts to warm up at start and the
 * domain-unit group (aug) of this device.
 */
public class HttpDnsConfig {
    private final boolean enableHttpDns;
    private final String region;
    private final String appVersion;
    private final boolean enableDnUnitSet;
    private final boolean debug;
    private final List<String> innerWhiteList = new ArrayList<>();
    private final String aug = "";

    public HttpDnsConfig(boolean enableHttpDns, String region, String appVersion, boolean enableDnUnitSet,
                         boolean debug) {
        this.enableHttpDns = enableHttpDns;
        this.region = region == null ? "" : region;
        this.appVersion = appVersion == null ? "" : appVersion;
        this.enableDnUnitSet = enableDnUnitSet;
        this.debug = debug;
    }

    public boolean getEnableHttpDns() {
        return enableHttpDns;
    }

    public String getRegion() {
        return region;
    }

    public String getRegionUpper() {
        return region.toUpperCase(Locale.ROOT);
    }

    public String getAppVersion() {
        return appVersion;
    }

    public boolean isEnableDnUnitSet() {
        return enableDnUnitSet;
    }

    public List<String> getInnerWhiteList() {
        return innerWhiteList;
    }

    /** The domain-unit group of this device; empty: the device belongs to no unit group. */
    public String aug() {
        return aug;
    }
}
