package accessibility.selector

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File
import java.io.Reader

/**
 * Script sets from the two places scripts come from: the cloud's script file (a JSON array of
 * scripts) and the scripts already received on this device (one JSON file a script, in a folder a
 * package).
 */
class RemoteScriptsFileSet private constructor(scripts: Map<String, LinkedHashSet<ScriptConfig>>) :
    ScriptFileSet(scripts) {

    companion object {
        /**
         * Each script of the cloud file keeps its own JSON text and gets the path it is stored
         * under: <files>/simulate_click_scripts/<package dir>/<package>_<script_ver>.json.
         * Scripts with no package are skipped.
         */
        fun parseScriptsFile(context: Context, gson: Gson, reader: Reader): ScriptFileSet {
            val scripts = LinkedHashMap<String, LinkedHashSet<ScriptConfig>>()
            for (element in JsonParser.parseReader(reader).asJsonArray) {
                val script = gson.fromJson(element, ScriptConfig::class.java) ?: continue
                val packageName = script.textBeforeSeparator ?: continue
                script.originFileJson = element.toString()
                val dir = File(context.filesDir, ScriptFiles.getScriptDirForPackage(packageName))
                script.filePath = File(dir, "${packageName}_${script.scriptVer}.json").absolutePath
                scripts.getOrPut(packageName, ::LinkedHashSet).add(script)
            }
            return RemoteScriptsFileSet(scripts)
        }

        /** The scripts stored under [dir]; files that don't parse are left out. */
        fun fromReceivedDir(gson: Gson, dir: File): ScriptFileSet {
            val scripts = LinkedHashMap<String, LinkedHashSet<ScriptConfig>>()
            dir.listFiles()?.sortedBy { it.name }?.forEach { packageDir ->
                packageDir.listFiles { file -> file.isFile }?.sortedBy { it.name }?.forEach { file ->
                    val script = runCatching {
                        file.reader().use { gson.fromJson(it, ScriptConfig::class.java) }
                    }.getOrNull()
                    val packageName = script?.textBeforeSeparator
                    if (script != null && packageName != null) {
                        script.filePath = file.absolutePath
                        scripts.getOrPut(packageName, ::LinkedHashSet).add(script)
                    }
                }
            }
            return RemoteScriptsFileSet(scripts)
        }
    }
}
