/*
 * Plays a delete sound through SoundPoolManager, loading it once in the background. status moves
 * from IDLE to PREPARING when loadSound starts. It goes back to IDLE when loading throws or yields
 * id 0, and becomes DONE when the pool's load-complete listener fires, which also plays the sound.
 * playOrLoadSound is the entry point: it checks the global_delete_sound secure setting, then
 * plays, loads or waits. On API 30 and above the file is found through MediaStore internal audio;
 * otherwise it is loaded from a fixed system path.
 */
package com.velvatra.common.utils

import android.content.Context
import android.content.ContentUris
import android.net.Uri
import android.media.SoundPool
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.Settings
import com.velvatra.common.MyApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.io.FileNotFoundException

object DeleteSoundUtil {

    private const val TAG = "DeleteSoundUtils"

    /**
     * 0 means no loaded sample, and playDeleteSound refuses to play while it is 0.
     */
    var deleteSoundId: Int = 0

    var status = DeleteSoundStatus.IDLE


    private fun loadSoundId(soundLoadUtil: SoundPoolManager): Int {
        if (AndroidVersion.isAtLeastApi30()) {
            return loadSoundIdOnAndroidR(soundLoadUtil)
        }
        return loadDefaultSound(soundLoadUtil)
    }


    /*
    system path: /system/media/audio/ui/global_delete.ogg
    设置关闭： Settings.Secure.getInt(context.getContentResolver(), "global_delete_sound", 1)
     */
    @JvmStatic
    fun loadDefaultSound(soundLoadUtil: SoundPoolManager): Int {
        return soundLoadUtil.loadFromPath("/system/media/audio/ui/global_delete.ogg", 1)
    }

    @JvmStatic
    fun loadSoundIdOnAndroidR(soundLoadUtil: SoundPoolManager): Int {
        try {
            // use closes the descriptor even on the early return; a null descriptor (no MediaStore
            // match) gives the failure id 0.
            openDeleteSoundFile().use { descriptor ->
                if (descriptor == null) {
                    FileLogger.w(TAG, "getSoundIdOnAndroidR openFile failed")
                    return 0
                }
                return soundLoadUtil.loadFromDescriptor(
                    descriptor.fileDescriptor,
                    0,
                    descriptor.statSize,
                    1
                )
            }
        } catch (e: Exception) {
            // Any exception, including FileNotFoundException from opening, is logged and turned
            // into 0.
            FileLogger.w(TAG, "getSoundIdOnAndroidR error: $e")
        }
        return 0
    }

    @JvmStatic
    fun getSoundUri(context: Context, oggName: String): Uri? {
        if (oggName.isEmpty()) {
            return null
        }
        return try {
            // oggName is a LIKE pattern, so % or _ in it act as wildcards; only the first row's
            // _ID is used, e.g. id 42 gives INTERNAL_CONTENT_URI with /42 appended.
            context.contentResolver.query(
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Audio.Media._ID),
                "_display_name LIKE ?", arrayOf(oggName), null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    // This return leaves getSoundUri directly from the inline use block, and the
                    // cursor is still closed.
                    return ContentUris.withAppendedId(
                        MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                        cursor.getLong(0)
                    )
                }
                null
            }
            null
        } catch (e: Exception) {
            FileLogger.d(TAG, "getSoundUri error: $e")
            null
        }
    }

    @JvmStatic
    fun isGlobalDeleteSoundSwitchOpen(mContext: Context): Boolean {
        // Stays 1 (on) when the setting is absent or reading it throws, so only a stored value
        // other than 1, such as 0 or 2, turns the sound off.
        var switchInt = 1
        try {
            switchInt = Settings.Secure.getInt(
                mContext.contentResolver, "global_delete_sound", 1
            )

        } catch (e: Exception) {
            FileLogger.w(TAG, "isGlobalDeleteSoundSwitchOpen error: $e")
        }
        FileLogger.d(TAG, "isGlobalDeleteSoundSwitchOpen switchInt: $switchInt")
        return switchInt == 1
    }

    /**
     * The pool's arguments are ignored: it marks DONE and plays no matter which sample finished or
     * what load status was reported.
     */
    private fun onLoadComplete(soundPool: SoundPool, sampleId: Int, status: Int) {
        DeleteSoundUtil.status = DeleteSoundStatus.DONE
        playDeleteSound()
        FileLogger.d(TAG, "loadComplete:mDeleteId =$deleteSoundId")
    }


    enum class DeleteSoundStatus {
        PREPARING,
        DONE,
        IDLE
    }

    @Throws(FileNotFoundException::class)
    private fun openDeleteSoundFile(): ParcelFileDescriptor? {

        return getSoundUri(MyApplication.appContext, "global_delete.ogg")?.let {
            return MyApplication.appContext.contentResolver.openFileDescriptor(it, "r")
        }
    }


    fun playOrLoadSound() {
        val context = MyApplication.appContext
        if (!isGlobalDeleteSoundSwitchOpen(context)) {
            return
        }
        when (status) {
            DeleteSoundStatus.DONE -> {
                playDeleteSound()
            }
            DeleteSoundStatus.IDLE -> {
                loadSound()
            }
            // The request is dropped, not queued; the single play in onLoadComplete covers the
            // pending load.
            DeleteSoundStatus.PREPARING -> {
                FileLogger.d(TAG, "DeleteSoundStatus is preparing")
            }
            else -> {
                FileLogger.w(TAG, "mPrepared is error DeleteSoundStatus: $status")
            }
        }
    }

    fun playDeleteSound() {
        try {
            if (deleteSoundId != 0) {
                SoundPoolManager.instance.playSound(deleteSoundId, 1.0f, 1.0f, 1, 0, 1.0f)
                return
            }
            FileLogger.w(TAG, "playDeleteSound can't play mDeleteSoundId: $deleteSoundId")
        } catch (e: Exception) {
            FileLogger.e(TAG, "playDeleteSound has error: ${e.message}")
        }
    }

    fun loadSound() {
        if (status == DeleteSoundStatus.IDLE) {
            status = DeleteSoundStatus.PREPARING
            // Errors thrown while loading are caught below and reset status to IDLE, so a later
            // call can retry.
            GlobalScope.launch {
                try {
                    withContext(Dispatchers.IO) {
                        withTimeout(1000L) {
                            loadSoundIntoPool()
                        }
                    }
                } catch (e: Exception) {
                    status = DeleteSoundStatus.IDLE
                    FileLogger.e(TAG, "loadSound has error: ${e.message}")
                }
            }
        }
    }

    private fun loadSoundIntoPool() {
        deleteSoundId = loadSoundId(SoundPoolManager.instance)
        // 0 is the failure value from both loaders, so status returns to IDLE and no listener is
        // set.
        if (deleteSoundId == 0) {
            status = DeleteSoundStatus.IDLE
            return
        }
        // status stays PREPARING until this listener runs onLoadComplete.
        SoundPoolManager.instance.setLoadCompleteListener { soundPool, sampleId, status ->
            onLoadComplete(soundPool, sampleId, status)
        }
    }
}
