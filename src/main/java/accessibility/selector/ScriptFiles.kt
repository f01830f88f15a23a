/*
 * Builds the file locations for click scripts: a debug folder under external app storage, a
 * relative directory for each package and an internal scripts folder. It also reads the
 * debug-scripts switch from SimulateClickManager.
 */
package accessibility.selector

import android.content.Context
import com.oplus.filemanager.simulateclick.SimulateClickManager
import java.io.File

object ScriptFiles {
    fun getRemoteScriptsFile(context: Context): File {
        return getDebugFile(context, "remote_simulate_click_scripts.json")
    }

    fun getDebugFile(context: Context, path: String): File {
        return File(File(context.getExternalFilesDir(null), "debug"), path)
    }

    fun getScriptDirForPackage(packageName: String): String {
        // Example: "a.b.c" becomes simulate_click_scripts/a_b_c, and the slashes then become the
        // platform separator.
        return "simulate_click_scripts/${packageName.replace('.', '_')}"
            .replace('/', File.separatorChar)
    }

    fun isDebugScriptsEnabled(): Boolean {
        return SimulateClickManager.getEnableDebugScripts()
    }

    fun getScriptsDir(context: Context): File {
        return File(context.filesDir, "simulate_click_scripts")
    }
}
