/*
 * Provides a Koin module that binds FeedbackEntryPoint to FeedbackLauncher as one shared instance.
 */
package com.velvatra.feedback

import androidx.annotation.Keep
import feedback.FeedbackEntryPoint
import app.feedback.FeedbackLauncher
import org.koin.core.module.Module
import org.koin.dsl.module

@Keep
class AutoDIForFeedBack {

    val feedBackModule: Module = module {

        single<FeedbackEntryPoint> {
            FeedbackLauncher
        }

    }
}
