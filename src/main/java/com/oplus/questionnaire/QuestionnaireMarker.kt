package com.oplus.questionnaire

/**
 * A host's listener for the questionnaire space, handed to CdpView and CdpEngine.
 */
interface QuestionnaireMarker
