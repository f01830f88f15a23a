package app.dao;

import java.util.List;

public interface ItemDao {
    /**
     * queryItems takes a start and a count, while queryItemsInRange takes a start and an end.
     */
    List queryItems(long param, int start, int count, int mode, Class clazz);

    int countItems(List items);

    int insertItems(List items, int start, int end, Class clazz);

    int countByType(int type, Class clazz);

    int deleteItems(List items);

    List queryItemsInRange(long param, int start, int end, Class clazz);
}
