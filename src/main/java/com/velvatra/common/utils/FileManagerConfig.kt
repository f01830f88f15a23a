/*
 * Static int and boolean accessors that read and write one fixed preferences file through
 * PreferencesUtils, so every key here shares that file's namespace.
 */
package com.velvatra.common.utils

/**
 * The private constructor and abstract modifier leave the companion as the only way to use it.
 */
abstract class FileManagerConfig private constructor() {
    companion object {
        private const val PREFERENCE_NAME = "file_manager_config_preferences"

        fun putInt(key: String, value: Int) {
            PreferencesUtils.putValue(PREFERENCE_NAME, key, value)
        }

        fun getInt(key: String, defValue: Int): Int {
            return PreferencesUtils.getInt(PREFERENCE_NAME, key, defValue)
        }

        fun getBoolean(key: String, defValue: Boolean): Boolean {
            return PreferencesUtils.getBoolean(PREFERENCE_NAME, key, defValue)
        }

        fun putBoolean(key: String, value: Boolean) {
            PreferencesUtils.putValue(PREFERENCE_NAME, key, value)
        }
    }
}
