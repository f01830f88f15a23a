/*
 * Abstract database base that subclasses complete by supplying a CloudSliceRuleDao and a TrackDao.
 */
package com.heytap.cloudkit.libcommon.db;

import app.calradex.db.CloudSliceRuleDao;
import app.cloud.keyvalue.TrackDao;

public abstract class CloudPublicBase extends CloudDataBase {

    public abstract CloudSliceRuleDao getIoFileDao2();

    public abstract TrackDao getAccessRecordDao();
}
