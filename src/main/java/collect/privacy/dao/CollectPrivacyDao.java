/*
 * Declares the data-access operations for collect_privacy entities: inserting, deleting and
 * updating one entity or a list, clearing every row, and reading rows by category, optionally
 * limited to a time range.
 */
package collect.privacy.dao;

import com.oplus.filemanager.room.model.CollectPrivacyEntity;

import java.util.List;

public interface CollectPrivacyDao {
    long insert(CollectPrivacyEntity privacyEntity);

    List<Long> insertList(List<CollectPrivacyEntity> list);

    int delete(CollectPrivacyEntity privacyEntity);

    int deleteList(List<CollectPrivacyEntity> privacyEntity);

    int update(CollectPrivacyEntity privacyEntity);

    int updateList(List<CollectPrivacyEntity> privacyEntity);

    int clear();

    List<CollectPrivacyEntity> queryByCategoryAndTime(String category, long startTime, long endTime);

    List<CollectPrivacyEntity> queryByCategory(String category);
}
