/*
 * Declares calls to store, update, look up and prune transfer records by key and data value.
 */
package app.calradex.db;

import java.util.List;

public interface TransferRecordDao {
    List<TransferRecord> findByKey(String key);

    void insert(TransferRecord record);

    int updateRecord(long data, int successCount, int failCount, String key);

    int deleteBefore(long data);

    int deleteAll();
}
