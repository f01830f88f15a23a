/*
 * Declares storage operations for anti-fatigue strategy rows: bulk insert returning row ids, read
 * all, delete all, and lookup by content type.
 */
package com.oplus.questionnaire.data.entity.operatestrategy;

import java.util.List;

public interface AntiFatigueStrategyDao {

    long[] insertAntiFatigueStrategy(List<AntiFatigueStrategy> antiFatigueStrategy);

    List<AntiFatigueStrategy> getAllAntiFatigueStrategy();

    void clearAntiFatigueStrategy();

    AntiFatigueStrategy getAntiFatigueStrategyByContentType(int type);
}
