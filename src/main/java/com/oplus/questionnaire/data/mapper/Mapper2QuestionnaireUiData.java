/*
 * Turns stored questionnaire rows into UI entries that keep each row's service id. Each row's
 * content is parsed into UI data, and rows whose content cannot be parsed are dropped. The output
 * keeps input order but may be shorter than the input.
 */
package com.oplus.questionnaire.data.mapper;

import kotlin.jvm.internal.Intrinsics;

import com.oplus.questionnaire.data.entity.Questionnaire;
import com.oplus.questionnaire.data.entity.QuestionnaireUiData;
import com.oplus.questionnaire.data.entity.QuestionnaireUiDataWithServiceId;

import java.util.ArrayList;
import java.util.List;

/**
 * mapper Questionnaire to QuestionnaireUiData
 */
public final class Mapper2QuestionnaireUiData implements Mapper<List<Questionnaire>, List<QuestionnaireUiDataWithServiceId>> {

    @Override
    public List<QuestionnaireUiDataWithServiceId> map(List<Questionnaire> input) {
        // A null list throws at once instead of failing inside the loop.
        Intrinsics.checkNotNullParameter(input, "input");

        List<QuestionnaireUiDataWithServiceId> outList = new ArrayList<>();
        for (Questionnaire entity : input) {
            // mapper Questionnaire to QuestionnaireUiData
            int serviceId = entity.getServiceId();
            QuestionnaireUiData uiData =
                    QuestionnaireCardContentParser.INSTANCE.parse(entity.getContent());

            // Null covers both a row with no content and content that failed to parse. Either way
            // the row is skipped instead of producing an empty card.
            if (uiData == null) {
                continue;
            }

            QuestionnaireUiDataWithServiceId uiDataWithServiceId = new QuestionnaireUiDataWithServiceId(serviceId, uiData);
            outList.add(uiDataWithServiceId);
        }

        return outList;
    }
}
