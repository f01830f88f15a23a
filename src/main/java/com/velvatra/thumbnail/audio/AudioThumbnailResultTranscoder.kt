/*
 * Glide ResourceTranscoder that turns cached byte data into an AudioThumbnailResult by decoding
 * the bytes into a bitmap.
 */
package com.velvatra.thumbnail.audio

import androidx.annotation.Keep

import com.bumptech.glide.load.resource.transcode.ResourceTranscoder

import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.Options

@Keep
class AudioThumbnailResultTranscoder : ResourceTranscoder<AudioThumbnailResultByteArray, AudioThumbnailResult> {
    override fun transcode(toTranscode: Resource<AudioThumbnailResultByteArray>, options: Options): Resource<AudioThumbnailResult>? {
        // A new result is built on every call, and null bytes give a null bitmap.
        return AudioThumbnailResultResource(
            AudioThumbnailResult.fromByteArray(toTranscode.get().mBitmapByteArray)
        )
    }
}
