/*
 * Koin module that binds FileOperateApi as the single DropHandler for injection.
 */
package app.di3

import com.velvatra.fileoperate.FileOperateApi
import org.koin.core.module.Module
import org.koin.dsl.module
import app.fileoperate.DropHandler

object FileOperateModule {
  val fileOperateModule: Module = module {
    single<DropHandler> { FileOperateApi }
  }
}
