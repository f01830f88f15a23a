package com.velvatra.thumbnail.audio

import androidx.annotation.Keep

import h3.e_2

import w2.u_2

@Keep
class AudioThumbnailResultTranscoder : e_2<AudioThumbnailResultByteArray, AudioThumbnailResult> {
    /**
     * Bytes decode at full stored size; options are not consulted.
     */
    override fun transcode(toTranscode: u_2<AudioThumbnailResultByteArray>, options: u2.e_2): u_2<AudioThumbnailResult>? {
        return AudioThumbnailResultResource(
            AudioThumbnailResult.fromByteArray(toTranscode.get().mBitmapByteArray)
        )
    }
}
