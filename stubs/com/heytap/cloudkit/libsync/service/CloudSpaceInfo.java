package com.heytap.cloudkit.libsync.service;

/* Stand-in for the cloud-kit SDK (vendor SDK, not served by a registry): the members the project calls. */
public class CloudSpaceInfo {
    public long quota;
    public long usedAmount;
    public long frozenAmount;

    public long getQuota() {
        return quota;
    }

    public long getUsedAmount() {
        return usedAmount;
    }

    public long getFrozenAmount() {
        return frozenAmount;
    }

    @Override
    public String toString() {
        return "CloudSpaceInfo{quota=" + quota + ", used=" + usedAmount + ", frozen=" + frozenAmount + "}";
    }
}
