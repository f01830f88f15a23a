/*
 * Declares a data-source contract with two parameterless reads, each returning a
 * QuestionnaireResult-wrapped list inside b_2.
 */
package com.oplus.questionnaire.data.repository;

import com.oplus.questionnaire.data.entity.QuestionnaireUiDataWithServiceId;
import com.oplus.questionnaire.data.entity.operatestrategy.AntiFatigueStrategy;
import com.oplus.questionnaire.data.remote.QuestionnaireResult;

import java.util.List;

import np.b_2;

public interface Repository {
    /**
     * Supplies the anti-fatigue strategies.
     */
    b_2<QuestionnaireResult<List<AntiFatigueStrategy>>> getStrategy();

    /**
     * Supplies questionnaire UI data, each item paired with its service id.
     */
    b_2<QuestionnaireResult<List<QuestionnaireUiDataWithServiceId>>> getQuestionnaires();
}
