/*
 * Declares lookup, listing, insert and delete operations on CloudKeyValue rows by key or key
 * prefix.
 */
package app.cloud;

import java.util.List;

public interface CloudKeyValueDao {
    List<CloudKeyValue> getAll();

    String getValue(String key);

    long insert(CloudKeyValue v);

    int deleteByKey(String key);

    int deleteByKeyPrefix(String key);

    int deleteAll();
}
