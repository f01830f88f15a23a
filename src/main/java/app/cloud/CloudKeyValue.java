package app.cloud;

/**
 * One row of the CloudKeyValue table: a cloud setting stored under its key.
 */
public class CloudKeyValue {
    private String cloudKey;
    private String cloudValue;

    public String getCloudKey() {
        return cloudKey;
    }

    public void setCloudKey(String cloudKey) {
        this.cloudKey = cloudKey;
    }

    public String getCloudValue() {
        return cloudValue;
    }

    public void setCloudValue(String cloudValue) {
        this.cloudValue = cloudValue;
    }
}
