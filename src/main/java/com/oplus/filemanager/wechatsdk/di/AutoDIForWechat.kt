/*
 * Binds the DriveRepository type to WeChatSdkApi in a Koin module, as a single instance that is
 * created when the module starts.
 */
package com.oplus.filemanager.wechatsdk.di

import androidx.annotation.Keep
import drive.DriveRepository
import org.koin.dsl.module
import wechat.WeChatSdkApi

/**
 * @ModuleName: AutoDIForWechat
 */
@Keep
class AutoDIForWechat {
    val wechatModule = module {
        single<DriveRepository>(createdAtStart = true) { WeChatSdkApi }
    }
}
