package app.dao;

import java.util.List;

import model.TrackEvent2;

public interface ItemDao {
    /**
     * queryItems and queryItemsInRange both take a start id and a count of rows; queryItemsInRange
     * does not filter by data type.
     */
    List<TrackEvent2> queryItems(long startIndex, int limit, int dataType, int eventCacheStatus, Class<?> clazz);

    int countItems(List<TrackEvent2> items);

    int insertItems(List<Long> ids, int eventCacheStatus, int dataType, Class<?> clazz);

    int countByType(int dataType, Class<?> clazz);

    int deleteItems(List<TrackEvent2> items);

    List<TrackEvent2> queryItemsInRange(long startIndex, int limit, int eventCacheStatus, Class<?> clazz);
}
