/*
 * Declares the search history queries: read all entries, delete entries by id list or delete all
 * of them, and update one entry's search time, with the write calls returning affected row counts.
 */
package app.history;

import java.util.List;

import app.db.entity.SearchHistoryEntity;
import id.resolver.ItemIdResolver;

public interface SearchHistoryDao extends ItemIdResolver<SearchHistoryEntity> {

    List<SearchHistoryEntity> getAll();

    int deleteByIds(List<Long> ids);

    int deleteAll();

    int updateSearchTime(long id, long time);
}
