/*
 * Merges a remote script bundle into the local directory of received scripts. receiveRemoteScripts
 * parses the remote file with readRemoteScripts and the existing scripts with readReceivedScripts.
 * Within each package it compares every remote script against every received script by version
 * range, screen display, orientation, rotation, skills and script version. The results fill a
 * write set and an obsolete set, which storeScriptsToLocal then applies by deleting old files
 * before writing new ones. Read and write errors are logged rather than thrown, so a bad file
 * gives null or a skipped entry.
 */
package accessibility.selector

import android.content.Context
import com.oplus.filemanager.simulateclick.GsonProvider
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.nio.file.Files
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import kotlin.random.Random

class RemoteScriptStore(private val context: Context) {
    /**
     * Built on first use and shared by parsing and by serializing scripts that have no stored
     * JSON.
     */
    private val gson by lazy(GsonProvider)


    companion object {
        private const val TAG = "RemoteScriptStore"


        // Returns the target unchanged when nothing exists there. Otherwise it keeps generating
        // sibling names of the form currentMillis_random_originalName until one is free, so an
        // existing file is never overwritten.
        private fun uniqueFile(targetFile: File): File {
            if (!targetFile.exists()) return targetFile

            // Ensure unique and no conflict
            var newFileName: File
            do {
                // The random part lies in 0..999998; the loop re-checks existence, so a collision
                // only costs another attempt.
                val random = Random.nextInt(0, 999999)
                val fileName = "${System.currentTimeMillis()}_${random}_${targetFile.name}"
                newFileName = File(targetFile.parentFile, fileName)
            } while (newFileName.exists())

            return newFileName
        }

        // Treats flag values as bit sets and returns the merge codes: 0 if equal, 2 if remote's
        // bits cover all of received's, -1 if received's cover remote's, otherwise 1. Example:
        // remote 0b011 against received 0b001 gives 2, swapped gives -1, and 0b010 against 0b001
        // gives 1. Infix or binds tighter than ==, so each test reads (a or b) == c.
        private fun <T: ScriptFlag> compareFlags(remoteFlag: T, receivedFlag: T): Int {
            return if (remoteFlag.value() == receivedFlag.value()) 0
            else if (receivedFlag.value() or remoteFlag.value() == remoteFlag.value()) 2
            else if (remoteFlag.value() or receivedFlag.value() == receivedFlag.value()) -1
            else 1
        }
    }

    /**
     * Any exception while scanning the scripts directory is logged and becomes null, which the
     * caller treats as having no received scripts.
     */
    fun readReceivedScripts(): ScriptFileSet? {
        return runCatching {
            RemoteScriptsFileSet.fromReceivedDir(gson, ScriptFiles.getScriptsDir(context))
        }.onFailure { error ->
            SimulateClickLog.error(TAG, "readFileSetFromReceived: ERROR! $error")
        }.getOrNull()
    }

    /**
     * Obsolete files are deleted before new ones are written, so a new script whose path matches a
     * just-deleted file keeps its plain name instead of getting a unique prefix. Each entry is
     * handled on its own; a failure is logged and the loop moves on.
     */
    fun storeScriptsToLocal(toWrite: LinkedHashSet<ScriptConfig>, toObsolete: LinkedHashSet<ScriptConfig>) {
        for (config in toObsolete) {
            val oldFilePath = config.filePath
            if (!oldFilePath.isNullOrEmpty()) {
                val oldFile = File(oldFilePath)
                runCatching {
                    // Files.delete throws when the file is missing or cannot be removed; that
                    // error is only logged.
                    Files.delete(oldFile.toPath())
                }.getOrElse { error ->
                    SimulateClickLog.error(TAG, "storeScriptsToLocal: ERROR when delete obsolete file $oldFile, $error")
                }
            } else {
                SimulateClickLog.error(TAG, "storeScriptsToLocal: ERROR! No file path of obsolete script, $config")
            }
        }

        for (config in toWrite) {
            val filePath = config.filePath
            if (!filePath.isNullOrEmpty()) {
                // If the path is still occupied, uniqueFile picks a sibling name, so a file that
                // was not deleted above is never replaced.
                val targetFile = uniqueFile(File(filePath))
                runCatching {
                    val targetFileDir = targetFile.parentFile
                    if (targetFileDir != null && !targetFileDir.exists()) {
                        val result = targetFileDir.mkdirs()
                        SimulateClickLog.debug(TAG, "storeScriptsToLocal: mkdirs=$result, dir=${targetFileDir.absolutePath}")
                    }
                    // The stored original JSON text is preferred so the file holds the script as
                    // received. Only when that text is null or empty is the config object
                    // serialized with Gson.
                    FileWriter(targetFile).use {
                        val configJson = config.originFileJson
                        if (!configJson.isNullOrEmpty()) {
                            it.write(configJson)
                        } else {
                            // If originFileJson is empty, then convert config object as JSON
                            gson.toJson(config, ScriptConfig::class.java, it)
                        }
                    }
                }.getOrElse {
                    SimulateClickLog.error(TAG, "storeScriptsToLocal: ERROR when write script file $targetFile")
                }
            } else {
                SimulateClickLog.error(TAG, "storeScriptsToLocal: ERROR! No file path to write script, $config")
            }
        }
    }

    /**
     * Returns null when the path is missing, is not a regular file, or parsing throws; use closes
     * the reader in every case.
     */
    fun readRemoteScripts(remoteFile: File): ScriptFileSet? {
        if (remoteFile.exists() && remoteFile.isFile) {
            return runCatching {
                FileReader(remoteFile).use { reader ->
                    RemoteScriptsFileSet.parseScriptsFile(context, gson, reader)
                }
            }.onFailure { error ->
                SimulateClickLog.error(TAG, "readFileSetFromRemoteFile: ERROR! $error")
            }.getOrNull()
        }
        return null
    }

    /**
     * Nothing is written or deleted unless the remote file parses, and scripts are only compared
     * with scripts of the same package name.
     */
    fun receiveRemoteScripts(remoteFile: File) {
        val remoteFileSet = readRemoteScripts(remoteFile)
        if (remoteFileSet != null) {
            // A null result here (missing or unreadable directory) makes every remote script count
            // as new.
            val receivedFileSet = readReceivedScripts()

            SimulateClickLog.debug(TAG, "receiveRemoteScripts: remote=$remoteFileSet, received=$receivedFileSet")

            val toWrite = LinkedHashSet<ScriptConfig>()
            val toObsolete = LinkedHashSet<ScriptConfig>()

            for (packageName in remoteFileSet.packageNames) {
                val receivedScripts = receivedFileSet?.getScripts(packageName)
                val remoteScripts = remoteFileSet.getScripts(packageName)
                if (remoteScripts != null) {
                    // is valid
                    remoteScripts@for (remoteScript in remoteScripts) {
                        // When the package has no received scripts at all, the remote script is
                        // written without any comparison.
                        if (receivedScripts != null) {
                            // Categorized by compared result
                            val sorted = LinkedHashMap<Int, LinkedHashSet<ScriptConfig>>()
                            // Each received script gets one code against this remote script: 0
                            // same, 2 remote can replace it, -1 received is the same or wider and
                            // wins, 1 unrelated or not comparable. Received scripts are grouped by
                            // that code.
                            for (receivedScript in receivedScripts) {
                                // Starts as not replaceable; only a fully consistent comparison
                                // below changes it.
                                var compared = 1
                                // The loop body runs once. It exists so the many exits can leave
                                // through break@innerCompare with the verdict already set.
                                innerCompare@while (true) {
                                    // Only scripts sharing the text before the separator count as
                                    // the same virtual file; every other pair gets code 1.
                                    if (remoteScript.textBeforeSeparator == receivedScript.textBeforeSeparator) {
                                        // is same virtual file
                                        val minVerComparedReplacable = if (remoteScript.appMinVer < receivedScript.appMinVer) 2 else if (remoteScript.appMinVer == receivedScript.appMinVer) 0 else -1
                                        // Version codes: a remote min below received's gives 2,
                                        // equal gives 0, higher gives -1. A remote max above
                                        // received's gives 2, equal gives 0, lower gives -1. So 2
                                        // means remote covers more on that side.
                                        val maxVerComparedReplacable = if (remoteScript.appMaxVer > receivedScript.appMaxVer) 2 else if (remoteScript.appMaxVer == receivedScript.appMaxVer) 0 else -1

                                        // If both sides agree, or the max side is equal, the min
                                        // code is used. If only the min side is equal, the max
                                        // code is used. If one side says 2 and the other -1, the
                                        // result is 1. Example: remote [5,10] against received
                                        // [3,8] gives -1 and 2, hence 1.
                                        val verComparedReplacable =
                                            if (minVerComparedReplacable != maxVerComparedReplacable && maxVerComparedReplacable != 0) {
                                                if (minVerComparedReplacable == 0) {
                                                    maxVerComparedReplacable
                                                } else {
                                                    compared
                                                }
                                            } else {
                                                minVerComparedReplacable
                                            }

                                        // Each further criterion must give the same code as the
                                        // one before and must not be 1. Replacement therefore
                                        // needs version, display, orientation, rotation and skills
                                        // to agree on 0, 2 or -1; any mismatch falls through to
                                        // code 1. Example: equal versions with a wider remote
                                        // display (0 then 2) is not replaceable.
                                        if (verComparedReplacable != compared) {
                                            val displayComparedReplaceable = compareFlags(remoteScript.screenDisplay, receivedScript.screenDisplay)
                                            if (displayComparedReplaceable != compared && verComparedReplacable == displayComparedReplaceable) {
                                                val orientationComparedReplaceable = compareFlags(remoteScript.screenOrientation, receivedScript.screenOrientation)
                                                if (orientationComparedReplaceable != compared && displayComparedReplaceable == orientationComparedReplaceable) {
                                                    val rotationComparedReplaceable = compareFlags(remoteScript.screenRotation, receivedScript.screenRotation)
                                                    if (rotationComparedReplaceable != compared && orientationComparedReplaceable == rotationComparedReplaceable) {
                                                        val remoteSkills = remoteScript.skills
                                                        val receivedSkills = receivedScript.skills
                                                        // If both skill lists exist, equal sorted names give
                                                        // 0; otherwise containment decides 2 or -1, else 1.
                                                        // One null list against a non-null list gives 1, and
                                                        // both null gives 0.
                                                        val skillsComparedReplaceable = if (remoteSkills != null && receivedSkills != null) {
                                                            // Compare the sorted skill names first
                                                            val remoteSkillNames = remoteSkills.map { it.skillName }.sortedWith(ValueComparator())
                                                            val receivedSkillNames = receivedSkills.map { it.skillName }.sortedWith(ValueComparator())

                                                            // The name check ignores order, while containsAll
                                                            // below compares whole skill objects rather than
                                                            // only names.
                                                            if (remoteSkillNames == receivedSkillNames) {
                                                                0
                                                            } else if (remoteSkills.containsAll(receivedSkills)) {
                                                                2
                                                            } else if (receivedSkills.containsAll(remoteSkills)) {
                                                                -1
                                                            } else {
                                                                1
                                                            }
                                                        } else if (remoteSkills != receivedSkills) {
                                                            1
                                                        } else {
                                                            0
                                                        }

                                                        if (skillsComparedReplaceable != compared && rotationComparedReplaceable == skillsComparedReplaceable) {
                                                            // Once all criteria agree, the script version parsed
                                                            // from the file name settles the result.
                                                            val remoteScriptVer = remoteScript.scriptVerFromFileName
                                                            val receivedScriptVer = receivedScript.scriptVerFromFileName
                                                            // If all criteria are equal (0), the version
                                                            // decides: a higher remote version gives 2, equal
                                                            // gives 0, lower gives -1. If received is wider
                                                            // (-1), the code stays -1 unless the remote version
                                                            // is higher, which makes the pair 1.
                                                            if (skillsComparedReplaceable != 2) {
                                                                // received is same or better than remote if result is 0 or -1
                                                                if (skillsComparedReplaceable != 0) {
                                                                    // received is better, do not overwrite it
                                                                    if (skillsComparedReplaceable != -1 || remoteScriptVer > receivedScriptVer) {
                                                                        // Reached only when received is wider but remote has
                                                                        // a higher script version; the code stays 1.
                                                                        break@innerCompare
                                                                    } else {
                                                                        compared = -1
                                                                        break@innerCompare
                                                                    }
                                                                } else if (remoteScriptVer > receivedScriptVer) {
                                                                    compared = 2
                                                                    break@innerCompare
                                                                } else if (remoteScriptVer == receivedScriptVer) {
                                                                    compared = 0
                                                                    break@innerCompare
                                                                } else {
                                                                    compared = -1
                                                                    break@innerCompare
                                                                }
                                                            } else if (remoteScriptVer < receivedScriptVer) {
                                                                break@innerCompare
                                                            } else {
                                                                compared = 2
                                                                break@innerCompare
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                        }

                                        // Not replaceable
                                        compared = 1
                                    } else {
                                        // Different virtual file, not overwritable
                                        compared = 1
                                    }
                                    // Every path ends at this break or an earlier one, so the loop
                                    // never repeats.
                                    break@innerCompare
                                }

                                sorted.getOrPut(compared, ::LinkedHashSet).add(receivedScript)
                            }

                            // One received script that is the same or wins blocks the remote
                            // script, even if other received scripts would be replaced.
                            if (sorted.containsKey(-1) || sorted.containsKey(0)) {
                                // Received is same or better than remote
                                continue@remoteScripts
                            }
                            // Otherwise the remote script is written. Received scripts it replaces
                            // (code 2) are marked obsolete, while unrelated ones (code 1) stay
                            // beside it.
                            if (sorted.containsKey(2)) {
                                // Remote is better
                                toWrite.add(remoteScript)
                                sorted[2]?.let(toObsolete::addAll)
                            } else if (sorted.containsKey(1)) {
                                // Remote is better and do not need to remove (maybe) worse scripts
                                toWrite.add(remoteScript)
                            }
                        } else {
                            // No script to received
                            toWrite.add(remoteScript)
                        }
                    }
                }
            }

            SimulateClickLog.debug(TAG, "receiveRemoteScripts: toWrite=${toWrite.size}, toObsolete=${toObsolete.size}")

            // Files change only after every package has been compared, so all decisions rest on
            // the state read at the start.
            storeScriptsToLocal(toWrite, toObsolete)
        } else {
            SimulateClickLog.error(TAG, "receiveRemoteScripts: No contents in remote file $remoteFile")
        }
    }
}
