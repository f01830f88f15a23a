package com.velvatra.common.utils

/** The pages' name for the app's string resource helpers. */
typealias StringResUtils = ResourceUtils2
