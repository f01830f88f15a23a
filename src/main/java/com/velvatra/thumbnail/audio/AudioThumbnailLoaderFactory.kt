package com.velvatra.thumbnail.audio

import app.thumbnail.fetch.AudioCoverModelLoader

import app.uri.n_2
import app.uri.o_2
import app.uri.r_2

import androidx.annotation.Keep

@Keep
class AudioThumbnailLoaderFactory: o_2 {
    /**
     * Each call returns a new AudioCoverModelLoader; teardown has nothing shared to release.
     */
    override fun build(multiFactory: r_2): n_2 {
       return AudioCoverModelLoader()
    }

    override fun teardown() {
        //no op
    }
}
