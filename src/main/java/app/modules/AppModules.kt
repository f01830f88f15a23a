/*
 * Registers two Koin modules, each binding one interface to a single instance; the module isn't
 * created at start, but each single is flagged to be built eagerly at startup.
 */
package app.modules

import app.privacy.PrivacyCollector
import app.ui.resources.SettingApiImpl
import app.ui.toolbar.ToolbarListener
import com.oplus.filemanager.interfaze.privacy.PrivacyListener
import org.koin.dsl.module

/**
 * ClassName: AppModules
 *
 * Description: Koin module definitions.
 *
 */
object AppModules {
    val networkModule = module(createdAtStart = false) {
        single<ToolbarListener>(createdAtStart = true) {
            // Returns SettingApiImpl itself rather than constructing a new instance.
            SettingApiImpl
        }
    }

    val privacyModule = module(createdAtStart = false) {
        single<PrivacyListener>(createdAtStart = true) {
            PrivacyCollector()
        }
    }
}
