/*
 * Starts Koin while the application's base context is attached. It registers the application
 * itself as the Context singleton, then every module returned by KoinModuleRegistry.
 */
package com.oplus.filemanager

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import org.koin.dsl.module

class FileManagerApplication : MainApplication() {

    override fun attachBaseContext(base: Context?) {
        // Koin starts before super.attachBaseContext, so its definitions exist before the
        // superclass's attach step runs.
        initKoin()
        super.attachBaseContext(base)
    }

    /**
     * A second call in the same process fails, because startKoin allows only one global Koin
     * instance.
     */
    fun initKoin() {
        startKoin {
            // Use Koin Android Logger
            androidLogger(Level.INFO)
            // declare Android context
            androidContext(this@FileManagerApplication)
            // declare modules
            modules(module {
                single<Context> { this@FileManagerApplication }
            })
            modules(KoinModuleRegistry.getModules())
        }
    }

}
