/*
 * Registers a Koin module that provides the QuestionnaireApi object as the single
 * BannerViewProvider available for injection.
 */
package com.oplus.filemanager.questionnaire.di

import androidx.annotation.Keep
import app.banner.BannerViewProvider
import app.questionnaire.QuestionnaireApi
import org.koin.core.module.Module
import org.koin.dsl.module

@Keep
class AutoDIForQuestionnaire {

    val questionnaireModule: Module = module {
        single<BannerViewProvider> { QuestionnaireApi }
    }
}
