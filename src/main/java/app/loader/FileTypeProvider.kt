package app.loader

/**
 * A category page that tells the permission flow which file category it shows (1 for
 * applications, whose page needs the installed-apps permission).
 */
interface FileTypeProvider {
    fun getCategoryType(): Int = 0
}
