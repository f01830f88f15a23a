/*
 * Supplies a FileListHelper by running DocumentExtensionTypeInjector against LazyResolver inside
 * runCatching, logging any error under the "Injector" tag.
 */
package com.oplus.filemanager.parentchild.ui

import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import app.category2.FileListHelper
import org.koin.mp.KoinPlatformTools

/**
 * 通过 Koin 注入 FileListHelper；注入失败时记录日志并返回 null。
 */
internal object DocumentExtensionTypeSupplier : Function0<FileListHelper?> {
  public override fun invoke(): FileListHelper? {
    val injector = LazyResolver
    val result = runCatching {
      lazy(KoinPlatformTools.defaultLazyMode(), DocumentExtensionTypeInjector(injector, null, null)).value
    }
    result.exceptionOrNull()?.let { FileLogger.e("Injector", "inject has error:" + it.message) }
    // A failed lookup yields null here, so callers must handle null.
    return result.getOrNull() as FileListHelper?
  }
}
