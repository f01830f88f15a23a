/*
 * Declares storage calls for slice rules: insert, lookup by id, newest rule, and clearing.
 */
package app.calradex.db;

import com.heytap.cloudkit.libcommon.db.io.CloudSliceRule;

public interface CloudSliceRuleDao {

    long insert(CloudSliceRule rule);

    CloudSliceRule findRuleById(String id);

    CloudSliceRule getLatestRule();

    void deleteAll();
}
