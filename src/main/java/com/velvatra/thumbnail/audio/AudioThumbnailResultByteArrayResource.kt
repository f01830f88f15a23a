/*
 * Glide Resource wrapper that simply holds one AudioThumbnailResultByteArray.
 */
package com.velvatra.thumbnail.audio

import androidx.annotation.Keep

import com.bumptech.glide.load.resource.SimpleResource

@Keep
class AudioThumbnailResultByteArrayResource(audioResultByteArray: AudioThumbnailResultByteArray) :
    SimpleResource<AudioThumbnailResultByteArray>(audioResultByteArray)
