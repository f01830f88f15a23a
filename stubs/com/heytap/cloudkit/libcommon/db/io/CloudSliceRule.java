package com.heytap.cloudkit.libcommon.db.io;

/* Stand-in for the cloud-kit SDK (vendor SDK, not served by a registry): the slice rule row the project's DAO stores. */
public class CloudSliceRule {
    private String ruleId;
    private long smallFileThreshold;
    private boolean enableEncryption;
    private String largeFileRulesJson;
    private long time;

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public long getSmallFileThreshold() {
        return smallFileThreshold;
    }

    public void setSmallFileThreshold(long smallFileThreshold) {
        this.smallFileThreshold = smallFileThreshold;
    }

    public boolean isEnableEncryption() {
        return enableEncryption;
    }

    public void setEnableEncryption(boolean enableEncryption) {
        this.enableEncryption = enableEncryption;
    }

    public String getLargeFileRulesJson() {
        return largeFileRulesJson;
    }

    public void setLargeFileRulesJson(String largeFileRulesJson) {
        this.largeFileRulesJson = largeFileRulesJson;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
