package com.velvatra.common.utils

/** The pages' name for the status and navigation bar helpers. */
typealias NavigationBarUtil = StatusBarUtils
