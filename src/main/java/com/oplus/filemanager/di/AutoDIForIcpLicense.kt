package com.oplus.filemanager.di

import androidx.annotation.Keep
import com.oplus.filemanager.IcpLicenseApiImpl
import icplicense.IcpLicenseApi
import org.koin.dsl.module

@Keep
class AutoDIForIcpLicense {
    val icpLicenseModule = module {
        // Built when Koin starts rather than on first lookup; shared everywhere.
        single<IcpLicenseApi>(createdAtStart = true) { IcpLicenseApiImpl }
    }
}
