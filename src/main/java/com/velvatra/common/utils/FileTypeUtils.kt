package com.velvatra.common.utils

/** FileExtensions under the name most callers import. */
typealias FileTypeUtils = FileExtensions
