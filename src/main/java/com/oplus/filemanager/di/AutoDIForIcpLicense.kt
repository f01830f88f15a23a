/*
 * Registers a Koin module that binds IcpLicenseApi to the IcpLicenseApiImpl object, created
 * eagerly when Koin starts.
 */
package com.oplus.filemanager.di

import androidx.annotation.Keep
import com.oplus.filemanager.ViewFactory as IcpLicenseApiImpl
import view.factory.ViewFactory as IcpLicenseApi
import org.koin.dsl.module

@Keep
class AutoDIForIcpLicense {
    val icpLicenseModule = module {
        single<IcpLicenseApi>(createdAtStart = true) { IcpLicenseApiImpl }
    }
}
