/*
 * Glide ResourceDecoder that turns cached byte data into an AudioThumbnailResult by decoding the
 * bytes into a bitmap.
 */
package com.velvatra.thumbnail.audio

import androidx.annotation.Keep

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder

import com.bumptech.glide.load.engine.Resource

@Keep
class AudioThumbnailResultByteArrayResourceDecoder : ResourceDecoder<AudioThumbnailResultByteArray, AudioThumbnailResult> {
    override fun handles(source: AudioThumbnailResultByteArray, options: Options): Boolean {
        // Every source is accepted and the width, height and options are ignored; null or
        // undecodable bytes give a result whose bitmap is null.
        return true
    }

    override fun decode(source: AudioThumbnailResultByteArray, width: Int, height: Int, options: Options): Resource<AudioThumbnailResult>? {
        return AudioThumbnailResultResource(
            AudioThumbnailResult.fromByteArray(source.mBitmapByteArray)
        )
    }
}
