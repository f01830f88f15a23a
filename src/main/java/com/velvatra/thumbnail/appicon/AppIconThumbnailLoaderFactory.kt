package com.velvatra.thumbnail.appicon

import app.thumbnail.fetch.AppIconModelLoader

import app.uri.n_2
import app.uri.o_2
import app.uri.r_2

import androidx.annotation.Keep

@Keep
class AppIconThumbnailLoaderFactory : o_2 {
    /**
     * Each call returns a new AppIconModelLoader, so teardown has nothing to release.
     */
    override fun build(multiFactory: r_2): n_2 {
        return AppIconModelLoader()
    }

    override fun teardown() {
    }
}
