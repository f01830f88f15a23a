package com.oplus.questionnaire.data.constant

/**
 * Where the space data handed to a card came from.
 */
enum class DataSource {
    LOCAL
}
