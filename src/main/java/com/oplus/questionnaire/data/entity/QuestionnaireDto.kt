/*
 * Converts a deserialized response into Questionnaire objects, one per entry in
 * data.serviceContentsInfos, in the same order. Module id and timestamp are copied from the shared
 * data block to every entry, while sort and content type come from parsing each entry's JSON
 * content through mapperContent.
 */
package com.oplus.questionnaire.data.entity

import com.google.gson.annotations.SerializedName

data class QuestionnaireDto(
    @SerializedName("code") var code: Int,
    @SerializedName("data") var data: Data?,
    @SerializedName("message") var message: String
) {
    fun getSortFromContent(contentInfo: ServiceContentsInfo): Int {
        return contentInfo.mapperContent()?.let {
            // Only the first operate position counts; an empty list or content that fails to parse
            // both give -1.
            if (it.operatePositions.isNotEmpty()) {
                return it.operatePositions[0].sort
            }
            return -1
        } ?: -1
    }

    fun getTypeFromContent(contentInfo: ServiceContentsInfo): Int {
        // Empty or unparseable content gives type 0.
        return contentInfo.mapperContent()?.contentTypeId ?: 0
    }

    fun mapperToQuestionnaireEntity(): MutableList<Questionnaire> {
        val questionnaireList = mutableListOf<Questionnaire>()
        // When data is null the returned list is empty.
        data?.let { dataValue ->
            for (index in 0 until dataValue.serviceContentsInfos.size) {
                questionnaireList.add(
                    Questionnaire(
                        dataValue.serviceContentsInfos[index].serviceId,
                        dataValue.moduleId,
                        dataValue.timestamp,
                        dataValue.serviceContentsInfos[index].version,
                        getSortFromContent(dataValue.serviceContentsInfos[index]),
                        dataValue.serviceContentsInfos[index].content,
                        getTypeFromContent(dataValue.serviceContentsInfos[index])
                    )
                )
            }
        }
        return questionnaireList
    }
}
