package crashstore;

import crashprops.ActivityParams;
import crashprops.KvProperty;

/** One crash event of a module: its properties (JSON), version, stack trace with its md5, and time. */
public class StatisticsEntity extends ActivityParams {
    @KvProperty("module_id")
    public long moduleId;

    @KvProperty("kv_properties")
    public String kvProperties;

    @KvProperty("module_version")
    public String moduleVersion;

    @KvProperty("exception")
    public String exception;

    @KvProperty("md5")
    public String md5;

    @KvProperty("event_time")
    public long eventTime;
}
