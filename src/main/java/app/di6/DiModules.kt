package app.di6

import app.category2.ActivityCallback
import app.category2.FileListHelper
import com.oplus.filemanager.category.document.CategoryDocumentApi
import com.oplus.filemanager.category.document.DocumentExtensionTypeApi
import org.koin.dsl.module

object DiModules {
    /**
     * createdAtStart makes Koin build these singletons eagerly at startup, not on first lookup.
     */
    val categoryModule = module {
        single<ActivityCallback>(createdAtStart = true) { CategoryDocumentApi }
    }

    val documentApiModule = module {
        single<FileListHelper>(createdAtStart = true) { DocumentExtensionTypeApi }
    }
}
