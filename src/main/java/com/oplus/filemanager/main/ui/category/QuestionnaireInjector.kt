/*
 * Turns a failed banner provider lookup into a logged error and a null result, so callers never
 * see the exception.
 */
package com.oplus.filemanager.main.ui.category

import app.banner.BannerViewProvider
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import org.koin.mp.KoinPlatformTools

class QuestionnaireInjector : Function0<BannerViewProvider?> {
    override fun invoke(): BannerViewProvider? {
        return try {
            val resolver = LazyResolver
            // The lazy is created and read in the same step, so each invoke resolves the provider
            // again.
            lazy(KoinPlatformTools.defaultLazyMode(), BannerViewProviderInjector(resolver, null, null)).value
        } catch (throwable: Throwable) {
            FileLogger.errorWithTag("Injector", "inject has error:" + throwable.message)
            return null
        }
    }

    companion object {
        /**
         * A shared instance; the class holds no state.
         */
        val instance: QuestionnaireInjector = QuestionnaireInjector()
    }
}
