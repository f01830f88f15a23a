/*
 * Declares the reads and writes over stored CloudIOFile records: finders return a raw List, update
 * and delete methods return an int, insertFile returns a long, and findFile returns one
 * CloudIOFile for the one it is given.
 */
package app.calradex.db;

import com.heytap.cloudkit.libcommon.bean.io.CloudIOStatus;
import com.heytap.cloudkit.libsync.service.CloudIOFile;

import java.util.List;

public interface CalraDexFileDao2 {
    /**
     * Every List result is raw, so callers must cast each element, and the element type is not
     * checked at compile time.
     */
    List findByTwoKeys(String firstKey, String secondKey);
    List findByKey(String key);
    int deleteAll();
    int updateAll();
    /**
     * This method, updateStatusWithSize and updateStatusWithLimit all start with updateStatus's
     * status, code, subCode, message and time, add retryCount, and differ only in the values that
     * come before the CloudIOFile.
     */
    int updateStatusWithExtras(CloudIOStatus status, int code, int subCode, String message, long time, int retryCount,
            String firstValue, String secondValue, String thirdValue, int firstFlag, int secondFlag, CloudIOFile file);
    List findByTime(long time);
    int deleteByKey(String key);
    int deleteByTwoKeys(String firstKey, String secondKey);
    int updateValueAndTime(String value, long time, CloudIOFile file);
    CloudIOFile findFile(CloudIOFile file);
    int deleteFiles(List files);
    int deleteFile(CloudIOFile file);
    int updateStatusWithSize(CloudIOStatus status, int code, int subCode, String message, long time, int retryCount,
            String firstValue, String secondValue, int flag, long size, CloudIOFile file);
    List findAllByKey(String key);
    int updateFieldPair(String firstValue, String secondValue, CloudIOFile file);
    int updateKeyPair(String firstValue, String secondValue, CloudIOFile file);
    List findByKeyAndType(String key, int type);
    int updateTime(long time, CloudIOFile file);
    int updateNamePair(String firstValue, String secondValue, CloudIOFile file);
    long insertFile(CloudIOFile file);
    int updateFileInfo(String first, String second, String third, String fourth, String fifth, String sixth,
            String seventh, CloudIOFile file);
    List findByKeyPair(String firstKey, String secondKey);
    int updateStatus(CloudIOStatus status, int code, int subCode, String message, long time, CloudIOFile file);
    List findAll();
    List findByTypeAndTime(int type, long time);
    int updateValue(String value, CloudIOFile file);
    int updateStatusWithLimit(CloudIOStatus status, int code, int subCode, String message, long time, int retryCount,
            String firstValue, String secondValue, int flag, CloudIOFile file);
    int updateValuePair(String firstValue, String secondValue, CloudIOFile file);
}
