/*
 * Registers Koin singletons that bind category, compress, provider and file-list interfaces to
 * existing Kotlin objects. With createdAtStart set, each binding is resolved as soon as Koin
 * starts, not on first injection.
 */
package app.di6

import app.category2.FileListHelper
import com.oplus.filemanager.category.document.CategoryDocumentApi
import com.oplus.filemanager.category.document.DocumentExtensionTypeApi
import com.velvatra.categorycompress.CategoryCompressApi
import com.velvatra.superapp.ui.superapp.SuperAppApi
import compress.ICategoryCompressApi
import document.ICategoryDocumentApi
import filemanager.category.FileCategoryProvider
import org.koin.dsl.module

object DiModules {
    val categoryModule = module {
        // Each factory returns a shared object instance, so every injection of the interface gets
        // that same object.
        single<ICategoryDocumentApi>(createdAtStart = true) { CategoryDocumentApi }
        single<ICategoryCompressApi>(createdAtStart = true) { CategoryCompressApi }
        single<FileCategoryProvider>(createdAtStart = true) { SuperAppApi }
    }

    val documentApiModule = module {
        single<FileListHelper>(createdAtStart = true) { DocumentExtensionTypeApi }
    }
}
