package com.oplus.questionnaire.data.constant

/**
 * What made a card count as exposed: a scroll that brought it on screen, or a visibility change.
 */
enum class ExposeSource {
    SCROLL_CHANGE_EXPOSE,
    VISIBILITY_CHANGE_EXPOSE
}
