/*
 * Koin module binding ISelroNor to the SelroNorApi object; the definition asks for eager creation
 * though the module default is lazy.
 */
package selronor

import com.oplus.filemanager.interfaze.selronor.ISelroNor
import com.oplus.selronor.api.SelroNorApi
import org.koin.core.module.Module
import org.koin.dsl.module

object SelroNorModule {
    val selroNorModule: Module = module(createdAtStart = false) {
        single<ISelroNor>(createdAtStart = true) { SelroNorApi }
    }
}
