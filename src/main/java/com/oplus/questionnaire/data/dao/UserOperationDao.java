package com.oplus.questionnaire.data.dao;

import com.oplus.questionnaire.data.entity.UserOperationEntity;

import java.util.List;

/**
 * Clicks and closes on operation cards, table userOperation (UserOperationDao_Impl).
 */
public interface UserOperationDao {
    long insertUserOperation(UserOperationEntity entity);

    void deleteAllOperations();

    List<UserOperationEntity> queryAllOperationInSpecificTimeAgo(int contentType, long timeAgoMs);

    List<UserOperationEntity> querySpecificOperationInSpecificTimeAgo(int contentType, int operationType, long timeAgoMs);
}
