/*
 * Declares a Koin module that binds AccountService to AccountServiceImpl as one instance, created
 * eagerly when Koin starts.
 */
package com.oplus.filemanager.account.di

import account.AccountServiceImpl
import account.AccountService
import androidx.annotation.Keep
import org.koin.dsl.module

@Keep
class AutoDIForHeytapAccount {
    val heytapAccountModule = module {
        single<AccountService>(createdAtStart = true) {
            AccountServiceImpl()
        }
    }
}
