package com.velvatra.common.utils

/** The Koin look-up object, as the parts name it: LazyResolver.injectFactory<T>(), .resolve, .inject. */
typealias LazyResolver = Injector
