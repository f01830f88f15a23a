/*
 * Holds one lazily created SoundPool singleton on the system stream. Callers load a sound by
 * descriptor or path, keep the returned ID, and play it with that ID once the load-complete
 * listener reports it ready.
 */
package com.velvatra.common.utils

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import java.io.FileDescriptor

class SoundPoolUtil private constructor() {
    val soundIdMap = HashMap<Int, Int>()
    private lateinit var soundPool: SoundPool


    companion object {
        val sInstance: SoundPoolUtil by lazy { SoundPoolUtil() }
    }

    init {
        initSoundPool()
    }

    private fun initSoundPool() {
        val builder = SoundPool.Builder()
        val audioAttrs = AudioAttributes.Builder()
            .setLegacyStreamType(AudioManager.STREAM_SYSTEM)
            .build()
        // With a single stream, starting a sound can cut off one that is still playing.
        builder.setMaxStreams(1)
        builder.setAudioAttributes(audioAttrs)
        soundPool = builder.build()
    }

    fun loadFileDescriptor(fd: FileDescriptor, offset: Long, length: Long, priority: Int): Int {
        return soundPool.load(fd, offset, length, priority)
    }

    fun loadPath(path: String, priority: Int): Int {
        return soundPool.load(path, priority)
    }

    fun play(
        soundId: Int,
        leftVolume: Float,
        rightVolume: Float,
        priority: Int,
        loop: Int,
        rate: Float,
    ) {
        soundPool.play(soundId, leftVolume, rightVolume, priority, loop, rate)
    }

    /**
     * Replaces any earlier listener, so only one caller can watch loads.
     */
    fun setOnLoadCompleteListener(listener: SoundPool.OnLoadCompleteListener) {
        soundPool.setOnLoadCompleteListener(listener)
    }
}
