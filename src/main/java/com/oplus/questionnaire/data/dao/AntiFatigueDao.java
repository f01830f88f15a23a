package com.oplus.questionnaire.data.dao;

import com.oplus.questionnaire.data.entity.AntiFatigueEntity;

import java.util.List;

/**
 * Anti-fatigue strategies per content type, table antiFatigueStrategy (AntiFatigueDao_Impl).
 */
public interface AntiFatigueDao {
    long[] insertAntiFatigueStrategy(List<AntiFatigueEntity> antiFatigueEntities);

    void clearAntiFatigueStrategy();

    AntiFatigueEntity getAntiFatigueStrategyByContentType(int contentTypeId);

    List<AntiFatigueEntity> getAllAntiFatigueStrategy();
}
