/*
 * Glide Resource wrapper that simply holds one AudioThumbnailResult.
 */
package com.velvatra.thumbnail.audio

import androidx.annotation.Keep

import com.bumptech.glide.load.resource.SimpleResource

@Keep
class AudioThumbnailResultResource(audioResult: AudioThumbnailResult): SimpleResource<AudioThumbnailResult>(audioResult)
