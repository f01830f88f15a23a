/*
 * Short-lived activity that opens the file manager only when no MainActivity instance is running
 * and device_provisioned reads 1. It picks ExportMainActivity when StorageUtils reports the
 * feature as available and MainActivity otherwise, in both cases with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.oplus.filemanager.main.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.StorageUtils

class UsbAttachedActivity : Activity() {

    companion object {
        private const val TAG = "UsbAttachedActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            if (!MainActivity.hasRunningInstance()
                && Settings.Global.getInt(contentResolver, "device_provisioned", 0) == 1
            ) {
                val activityIntent = if (StorageUtils.isFeatureAvailable()) {
                    Intent(this, ExportMainActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                } else {
                    Intent(this, MainActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                }
                startActivity(activityIntent)
            }
        } catch (e: Exception) {
            FileLogger.e(TAG, "onCreate has error: ${e.message}")
        } finally {
            finish()
        }
    }
}
