/*
 * Holds one app-wide SoundPool, created on first access to instance, and forwards loading, playing
 * and load-completion callbacks to it.
 */
package com.velvatra.common.utils

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import java.io.FileDescriptor

class SoundPoolManager private constructor() {
    var soundPool: SoundPool? = null
    val cache: HashMap<String, Int> = hashMapOf()

    init {
        createSoundPool()
    }

    private fun createSoundPool() {
        // Only one stream plays at a time, so a new sound competes with one still playing.
        val mMaxSound = 1
        val builder = SoundPool.Builder()
        val attributes = AudioAttributes.Builder()
            .setLegacyStreamType(AudioManager.STREAM_SYSTEM)
            .build()
        builder.setMaxStreams(mMaxSound)
        builder.setAudioAttributes(attributes)
        soundPool = builder.build()
    }

    fun loadFromDescriptor(descriptor: FileDescriptor, offset: Long, length: Long, priority: Int): Int {
        // Returns the sound ID that playSound takes. Playing before the load completes gives no
        // sound, and that completion is what the listener reports.
        return soundPool!!.load(descriptor, offset, length, priority)
    }

    fun loadFromPath(path: String, priority: Int): Int {
        return soundPool!!.load(path, priority)
    }

    fun playSound(soundId: Int, leftVolume: Float, rightVolume: Float, priority: Int, loop: Int, rate: Float) {
        soundPool!!.play(soundId, leftVolume, rightVolume, priority, loop, rate)
    }

    /**
     * Set it before loading so that no completion is missed.
     */
    fun setLoadCompleteListener(listener: SoundPool.OnLoadCompleteListener) {
        soundPool!!.setOnLoadCompleteListener(listener)
    }

    companion object {
        val instance: SoundPoolManager by lazy { SoundPoolManager() }
    }
}
