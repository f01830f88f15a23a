/*
 * Declares storage for recorded user operations: insert one, and list those of a content type
 * newer than a start time, optionally filtered by operation type.
 */
package com.oplus.questionnaire.data.entity.useroperation;

import java.util.List;

public interface UserOperationDao {

    long insertUserOperation(UserOperation userOperation);

    List<UserOperation> querySpecificOperationInSpecificTimeAgo(int type, int operationType, long start);

    List<UserOperation> queryAllOperationInSpecificTimeAgo(int type, long start);


}
