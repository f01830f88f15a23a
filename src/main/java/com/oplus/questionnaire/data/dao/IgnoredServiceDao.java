package com.oplus.questionnaire.data.dao;

import com.oplus.questionnaire.data.entity.IgnoredRecord;

import java.util.List;

/**
 * Services the user closed, table ignoredRecord (IgnoredServiceDao_Impl).
 */
public interface IgnoredServiceDao {
    long insertIgnoredService(IgnoredRecord entity);

    void deleteAllIgnoredData();

    List<IgnoredRecord> getIgnoredServiceByServiceId(int serviceId);

    List<Integer> getAllIgnoredServiceId();
}
