package storage

/**
 * One storage location in the "more storage" lists (SD card, OTG drive, connected device): its
 * root path, the name shown and the icon's drawable id.
 */
data class StorageItem(val path: String, val name: String, val drawable: Int)
