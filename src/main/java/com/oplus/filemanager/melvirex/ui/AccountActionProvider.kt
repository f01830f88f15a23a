/*
 * Calling this object like a function looks up a nullable AccountService through
 * Injector.injectFactory each time.
 */
package com.oplus.filemanager.melvirex.ui

import account.AccountService
import com.velvatra.common.utils.Injector

internal object AccountActionProvider : () -> AccountService? {
    override fun invoke(): AccountService? {
        return Injector.injectFactory<AccountService>()
    }
}
