/*
 * Binds SuggestService to the PhoneSuggestApi object in a Koin module, resolved eagerly when Koin
 * starts.
 */
package app.inject

import com.oplus.filemanager.suggest.PhoneSuggestApi
import org.koin.core.module.Module
import org.koin.dsl.module
import suggest.SuggestService

object SuggestModule {
    val suggestModule: Module = module {
        single<SuggestService>(createdAtStart = true) { PhoneSuggestApi }
    }
}
