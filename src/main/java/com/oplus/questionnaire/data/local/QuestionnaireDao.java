package com.oplus.questionnaire.data.local;

import com.oplus.questionnaire.data.entity.Questionnaire;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

/**
 * 问卷操作Dao
 */
public interface QuestionnaireDao {
    /**
     * insertQuestionnaireList
     * @param questionnaireList 问卷列表
     */
    public long[] insertQuestionnaireList(List<Questionnaire> questionnaireList);

    /**
     * deleteQuestionnaireByServiceId
     * @param serviceId 服务Id
     */
    public void deleteQuestionnaireByServiceId(int serviceId);

    /**
     * deleteAllQuestionnaire
     */
    public void deleteAllQuestionnaire();

    /**
     * deleteQuestionnaireNotInServiceIdList
     * @param serviceIdList 服务Id列表
     */
    public void deleteQuestionnaireNotInServiceIdList(List<Integer> serviceIdList);

    /**
     * getQuestionnaireNeedToShow
     * @return 问卷列表
     */
    public List<Questionnaire> getQuestionnaireNeedToShow();

    /**
     * getQuestionnaireNeedToShowFlow
     * @return 问卷列表
     */
    public Flow<List<Questionnaire>> getQuestionnaireNeedToShowFlow();
}
