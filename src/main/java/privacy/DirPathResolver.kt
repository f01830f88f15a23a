/*
 * Maps storage paths to relative directories and checks them against the allow list, which is
 * loaded once on first access. A path whose directory is not listed is rewritten to its nearest
 * listed ancestor, or to others/.
 */
package privacy

import android.content.Context
import java.util.Locale

class DirPathResolver(
  private val context: Context,
  private val parser: AllowListProvider = AllowListProvider(context),
) {
  val allowList by lazy {
    parser.getAllowList()
  }

  fun isAllowed(dirPath: String): Boolean {
    val rPath = StoragePathUtils.extractRelativePath(dirPath)
    return rPath != null && allowList.contains(rPath.lowercase(Locale.ROOT))
  }

  /**
   * With only dcim/ listed, /storage/emulated/0/DCIM/Cam/a.jpg gives the relative path DCIM/Cam/,
   * which falls back to DCIM/ and yields /storage/emulated/0/DCIM/. A path outside /storage/ gives
   * "".
   */
  fun resolveDirPath(filePath: String): String {
    return StoragePathUtils.extractRelativePath(filePath)?.let { rPath ->
      StoragePathUtils.buildValidPath(filePath, rPath, resolveAllowedPrefix(rPath))
    } ?: ""
  }

  // Walks up the parent directories until one is allowed, at most five levels deep.
  private fun resolveAllowedPrefix(rPath: String, depth: Int = 1): String {
    if (depth > 5) {
      return "others/"
    }
    val allowListSet = allowList
    return rPath.takeIf { allowListSet.contains(rPath.lowercase(Locale.ROOT)) }
      ?: StoragePathUtils.trimTrailingSlash(rPath).lastIndexOf("/").takeIf { it > 0 }
        ?.let { idx -> rPath.substring(0, idx + 1) }
        ?.let { parent -> resolveAllowedPrefix(parent, depth + 1) }
      ?: "others/"
  }
}
