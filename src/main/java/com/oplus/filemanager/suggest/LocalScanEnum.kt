/*
 * Holds scan settings in a plain, keepable data class and converts them to and from the ScanEnum
 * constants of the scan helper library. toScanEnum picks the constant matching typeName and copies
 * every field onto it. fromScanEnum goes back using only the type name and defaults. The
 * conversion writes into the shared enum constant, which is where CustomScanManager later reads
 * priority, justCache, thresold and needIcon.
 */
package com.oplus.filemanager.suggest

import androidx.annotation.Keep
import com.oplus.scanhelper.ScanEnum

@Keep
data class LocalScanEnum(
    val typeName: String,
    val priority: Int = 1,
    val justCache: Boolean = true,
    val threshold: Long = 0,
    val needIcon: Boolean = false,
) {
    fun toScanEnum(): ScanEnum {
        // An unknown name such as "foo" falls to the else branch and is written onto TRASH_CLEAR
        // with typeName "foo". That constant then carries a name no other branch gives it.
        when (this.typeName) {
            "trash_clear" -> return ScanEnum.TRASH_CLEAR.setScanEnum(
                this.typeName,
                this.priority,
                this.justCache,
                this.threshold,
                this.needIcon
            )
            "unused_app" -> return ScanEnum.UNUSED_APP.setScanEnum(
                this.typeName,
                this.priority,
                this.justCache,
                this.threshold,
                this.needIcon
            )
            "system_opt" -> return ScanEnum.SYSTEM_OPT.setScanEnum(
                this.typeName,
                this.priority,
                this.justCache,
                this.threshold,
                this.needIcon
            )
            "auto_opt" -> return ScanEnum.AUTO_OPT.setScanEnum(
                this.typeName,
                this.priority,
                this.justCache,
                this.threshold,
                this.needIcon
            )
            "virus_scan" -> return ScanEnum.VIRUS_SCAN.setScanEnum(
                this.typeName,
                this.priority,
                this.justCache,
                this.threshold,
                this.needIcon
            )
            "deep_photo" -> return ScanEnum.DEEP_PHOTO.setScanEnum(
                this.typeName,
                this.priority,
                this.justCache,
                this.threshold,
                this.needIcon
            )
            "deep_video" -> return ScanEnum.DEEP_VIDEO.setScanEnum(
                this.typeName,
                this.priority,
                this.justCache,
                this.threshold,
                this.needIcon
            )
            else -> return ScanEnum.TRASH_CLEAR.setScanEnum(
                this.typeName,
                this.priority,
                this.justCache,
                this.threshold,
                this.needIcon
            )
        }
    }

    /**
     * Mutates the enum constant in place and returns it. Each constant is a single shared
     * instance, so these values remain for every later reader until the next conversion overwrites
     * them.
     */
    private fun ScanEnum.setScanEnum(
        typeString: String,
        local: Int,
        justCacheBoolean: Boolean,
        threshold: Long,
        needIcon: Boolean,
    ): ScanEnum {
        this.typeName = typeString
        this.priority = local
        this.justCache = justCacheBoolean
        this.thresold = threshold
        this.needIcon = needIcon
        return this
    }

    companion object {
        /**
         * Restores only the type name, and priority, justCache, threshold and needIcon return to
         * their defaults. For example, LocalScanEnum("deep_photo", 3) converts to DEEP_PHOTO with
         * priority 3, and converting back gives priority 1.
         */
        fun ScanEnum.fromScanEnum(): LocalScanEnum {
            return when (this) {
                ScanEnum.TRASH_CLEAR -> LocalScanEnum(
                    "trash_clear"
                )
                ScanEnum.UNUSED_APP -> LocalScanEnum(
                    "unused_app"
                )
                ScanEnum.SYSTEM_OPT -> LocalScanEnum(
                    "system_opt"
                )
                ScanEnum.AUTO_OPT -> LocalScanEnum(
                    "auto_opt"
                )

                ScanEnum.VIRUS_SCAN -> LocalScanEnum(
                    "virus_scan"
                )
                ScanEnum.DEEP_PHOTO -> LocalScanEnum(
                    "deep_photo"
                )
                ScanEnum.DEEP_VIDEO -> LocalScanEnum(
                    "deep_video"
                )
            }
        }

        fun List<LocalScanEnum>.toScanEnumList(): List<ScanEnum> {
            // Entries sharing a type name write to the same constant. Two "trash_clear" entries
            // with priorities 2 and 5 yield TRASH_CLEAR twice, both with priority 5.
            return this.map { it.toScanEnum() }.toMutableList()
        }
    }
}
