/*
 * Groups four private string constants for the share client: a callback event name, the share data
 * key, a package name and a meta-data name.
 */
package com.oplus.interconnect.share.sdk.impl;

public final class ShareClientImplKt {
    private static final String ON_SHARE_AGENT_FOUND = "onShareAgentFound";
    /**
     * SHARE_DATA_KEY.
     */
    private static final String SHARE_DATA_KEY = "share_data";
    private static final String PTC_PACKAGE_NAME = "com.heytap.accessory";
    /**
     * SHARE_META_DATA.
     */
    private static final String SHARE_META_DATA = "oplus_interconnect_share";
}
