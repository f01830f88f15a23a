package com.velvatra.thumbnail.audio

import androidx.annotation.Keep

import u2.e_2
import u2.f_2

import w2.u_2

@Keep
class AudioThumbnailResultByteArrayResourceDecoder : f_2<AudioThumbnailResultByteArray, AudioThumbnailResult> {
    /**
     * Accepts every source. Null or undecodable bytes still give a result with a null bitmap.
     */
    override fun handles(source: AudioThumbnailResultByteArray, options: e_2): Boolean {
        return true
    }

    /**
     * Width and height are not applied; the bitmap keeps its stored size.
     */
    override fun decode(source: AudioThumbnailResultByteArray, width: Int, height: Int, options: e_2): u_2<AudioThumbnailResult>? {
        return AudioThumbnailResultResource(
            AudioThumbnailResult.fromByteArray(source.mBitmapByteArray)
        )
    }
}
