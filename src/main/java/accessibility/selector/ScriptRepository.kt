/*
 * Finds and loads the click script that fits an app and the current screen. Subclasses supply how
 * script names are listed, how a script is opened and what source path is recorded; listScripts,
 * readScript and detectScript build on these in turn. detectScript lists a package's scripts and
 * parses each with a lazily fetched Gson. It drops any script that fails a skill, package, version
 * or screen check and returns the one with the highest scriptVer. Listing and reading failures are
 * logged and skipped rather than thrown.
 */
package accessibility.selector

import android.content.Context
import android.content.res.Configuration
import android.view.Surface
import com.google.gson.Gson
import com.oplus.filemanager.simulateclick.GsonProvider2
import com.oplus.filemanager.simulateclick.engine.value.ScreenDisplayFlag
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

internal sealed class ScriptRepository {
    abstract fun logTag(): String

    /**
     * Fetched from GsonProvider2 on first use, then shared by every readScript call on this
     * instance.
     */
    private val gson: Lazy<Gson> = lazy(GsonProvider2::instance)

    @Throws(IOException::class)
    abstract fun listScriptNames(context: Context, scriptDir: String): Array<String>

    @Throws(IOException::class)
    abstract fun openScript(context: Context, scriptPath: String): InputStream

    abstract fun getScriptSource(context: Context, scriptPath: String): String

    fun listScripts(context: Context, packageName: String): LinkedHashSet<String> {
        val scriptDir: String = ScriptFiles.getScriptDirForPackage(packageName)
        // A listing failure becomes an empty array, so the result is an empty set; each name gets
        // its directory as a prefix, and set order follows the listing.
        return runCatching { listScriptNames(context, scriptDir) }
            .getOrElse {
                SimulateClickLog.error(
                    logTag(),
                    "findScriptsForApp: failed to list scripts, packageName=$packageName"
                )
                emptyArray()
            }
            .mapTo(linkedSetOf()) {
                "$scriptDir/$it".replace('/', File.separatorChar)
            }
    }

    fun readScript(context: Context, scriptPath: String): ScriptConfig? {
        // Returns null when opening or parsing fails; use closes the reader, and on success
        // filePath is set from getScriptSource.
        return runCatching { openScript(context, scriptPath) }
            .onFailure {
                SimulateClickLog.error(logTag(), "readScript: failed to read script, path=$scriptPath")
            }
            .getOrNull()?.let { input ->
                InputStreamReader(input).runCatching {
                    use { reader ->
                        gson.value.fromJson(reader, ScriptConfig::class.java)
                    }
                }.onFailure {
                    SimulateClickLog.error(logTag(), "readScript: failed to from JSON, path=$scriptPath")
                }.getOrNull()?.apply {
                    filePath = getScriptSource(context, scriptPath)
                }
            }
    }

    fun detectScript(context: Context, packageName: String, skillName: String): ScriptConfig? {
        val scriptPathSet = listScripts(context, packageName).apply {
            SimulateClickLog.debug(logTag(), "detectScript: found=$this")
        }

        return scriptPathSet.mapNotNullTo(mutableSetOf()) {
            val script = readScript(context, it) ?: return@mapNotNullTo null
            // A script is kept only if at least one of its skills has the requested skillName.
            if (script.skills.isNullOrEmpty() ||
                script.skills.none { skill -> skill.skillName == skillName }
            ) {
                return@mapNotNullTo null
            }

            // Check package
            if (script.textBeforeSeparator() != packageName) {
                return@mapNotNullTo null
            }

            // Check app version code
            val packageVersionCode = UiDevice.getAppVersionCode(context, packageName)
                ?: return@mapNotNullTo null
            // The range is inclusive. With appMinVer 100 and appMaxVer 200, version 150 or 200
            // passes and 201 fails; a null version code drops the script.
            if (packageVersionCode > script.appMaxVer ||
                script.appMinVer > packageVersionCode
            ) {
                return@mapNotNullTo null
            }

            // Check screen display: normal = 1, unfold = 2, pad = 4, flip = 8
            val screenDisplayFlag = ScreenDisplayFlag(
                when (FileExtensions.getFoldState(context)) {
                    1 -> 8
                    else -> {
                        if (FileExtensions.hasFeature(context, "oplus.hardware.type.tablet", false)) {
                            4
                        } else when (FileExtensions.isUnfolded(context)) {
                            true -> 2
                            false -> 1
                        }
                    }
                }
            )
            if (!script.screenDisplay.hasFlag(screenDisplayFlag)) {
                return@mapNotNullTo null
            }

            // Check screen orientation: portrait = 1, landscape = 2
            val isLandscape =
                context.resources.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
            val screenOrientFlag =
                ScreenOrientFlag(if (isLandscape) 2 else 1)
            if (!script.screenOrientation.hasFlag(screenOrientFlag)) {
                return@mapNotNullTo null
            }

            // Check screen rotation: one bit per rotation, 15 for any other value
            val rotationFlag = ScreenRotationFlag(
                when (FileExtensions.getRotation(context)) {
                    Surface.ROTATION_0 -> 1
                    Surface.ROTATION_90 -> 2
                    Surface.ROTATION_180 -> 4
                    Surface.ROTATION_270 -> 8
                    else -> 15
                }
            )
            if (!script.screenRotation.hasFlag(rotationFlag)) {
                return@mapNotNullTo null
            }

            SimulateClickLog.debug(logTag(), "detectScript: detect=$it")
            script
        }.maxByOrNull {
            it.scriptVer
        }.apply {
            SimulateClickLog.debug(logTag(), "detectScript: choose=${this?.filePath}")
        }
    }
}
