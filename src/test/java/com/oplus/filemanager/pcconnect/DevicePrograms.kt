package com.oplus.filemanager.pcconnect

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.IBinder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The other programs of the phone that the device-connect jobs reach: installed, and serving their binders. */
object DevicePrograms {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Installs [packageName] with the version, uid and meta-data that the program's checks read. */
    fun install(packageName: String, version: Long = 0, uid: Int = 0, metaData: Bundle? = null) {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            this.packageName = packageName
            longVersionCode = version
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName; this.uid = uid; this.metaData = metaData }
        })
    }

    /** Binding [action] in [packageName] reaches [service], the program's class [className]. */
    fun serve(action: String, packageName: String, className: String, service: IBinder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(action).setPackage(packageName), ComponentName(packageName, className), service)
    }
}
