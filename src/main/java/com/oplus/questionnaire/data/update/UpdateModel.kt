/*
 * Carries a refresh request naming the affected service and source, with refreshType saying
 * whether a survey was submitted, the space updated or a card ignored.
 */
package com.oplus.questionnaire.data.update

class UpdateModel(val serviceId: Int?, val source: String?, val refreshType: Int) {
    companion object {
        const val TYPE_SURVEY_SUBMITTED = 0
        const val TYPE_UPDATE_SPACE = 1
        const val TYPE_IGNORE_CARD = 2
    }

    override fun toString(): String {
        return "UpdateModel(serviceId=$serviceId, source=$source, refreshType=$refreshType)"
    }
}
