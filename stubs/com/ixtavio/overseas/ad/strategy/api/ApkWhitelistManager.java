// Stand-in for the ad SDK core's app whitelist (the SDK core and the ad service that sends the list are
// not rebuilt): no list is served, so no app is in it.
package com.ixtavio.overseas.ad.strategy.api;

public final class ApkWhitelistManager {
    private static final ApkWhitelistManager INSTANCE = new ApkWhitelistManager();

    private ApkWhitelistManager() {
    }

    public static ApkWhitelistManager getInstance() {
        return INSTANCE;
    }

    public boolean isInWhitelist(String pkg, String signCert) {
        return false;
    }
}
