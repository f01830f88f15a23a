package com.velvatra.common.utils

/** PreferenceUtils under the name some callers import. */
typealias PreferencesUtils = PreferenceUtils
