// Stands in for the p7zip native library's JNI entry points ("7z" command lines run in-process).
// No served package wraps p7zip, so this runs the same commands (l, x, t) on Apache
// commons-compress' 7z reader.
package com.p7zip.util

import org.apache.commons.compress.PasswordRequiredException
import org.apache.commons.compress.archivers.sevenz.SevenZFile
import org.apache.commons.compress.archivers.sevenz.SevenZMethod
import java.io.File
import java.io.IOException

object UnCompress7ZipUtils {

    @Volatile
    private var helper: Any? = null

    @JvmStatic
    fun setHelper(value: Any?) {
        helper = value
    }

    @JvmStatic
    fun getHelper(): Any? = helper

    /**
     * "7z l 'archive' [-pPassword]": four items per entry (path, "1" when encrypted else "0",
     * "1" for a folder else "0", unpacked size), or two items when the archive's listing needs a
     * password it was not given.
     */
    @JvmStatic
    fun getRarInfoList(command: String): Array<Any> {
        val args = Command.parse(command)
        val archive = args.archive ?: return emptyArray()
        return try {
            open(archive, args.password).use { zip ->
                val result = ArrayList<Any>()
                for (entry in zip.entries) {
                    val encrypted = entry.contentMethods?.any { it.method == SevenZMethod.AES256SHA256 } == true
                    result.add(entry.name)
                    result.add(if (encrypted) "1" else "0")
                    result.add(if (entry.isDirectory) "1" else "0")
                    result.add(entry.size.toString())
                }
                result.toTypedArray()
            }
        } catch (e: PasswordRequiredException) {
            arrayOf("encrypted", archive)
        } catch (e: IOException) {
            if (args.password != null) arrayOf("encrypted", archive) else emptyArray()
        }
    }

    /**
     * "7z x 'archive' '-oDest' ['-pPassword'] ['-i!entry']... -aoa" extracts (all entries, or the
     * named ones and what lies under them); "7z t 'archive' '-pPassword' -r" reads every entry to
     * check the password. 0 is success, 2 a failure.
     */
    @JvmStatic
    fun executeCommand(command: String): Int {
        val args = Command.parse(command)
        val archive = args.archive ?: return 2
        return try {
            when (args.verb) {
                "x" -> extract(archive, args)
                "t" -> test(archive, args.password)
                else -> 2
            }
        } catch (e: IOException) {
            2
        }
    }

    private fun open(archive: String, password: String?): SevenZFile {
        val builder = SevenZFile.builder().setFile(File(archive))
        if (password != null) {
            builder.setPassword(password.toCharArray())
        }
        return builder.get()
    }

    private fun test(archive: String, password: String?): Int {
        open(archive, password).use { zip ->
            val buffer = ByteArray(BUFFER_SIZE)
            while (zip.nextEntry != null) {
                while (zip.read(buffer) > 0) {
                    // read through to check the data decrypts
                }
            }
        }
        return 0
    }

    private fun extract(archive: String, args: Command): Int {
        val dest = File(args.output ?: return 2)
        val destRoot = dest.canonicalPath + File.separator
        open(archive, args.password).use { zip ->
            val total = zip.entries.sumOf { it.size }.coerceAtLeast(1L)
            var done = 0L
            val buffer = ByteArray(BUFFER_SIZE)
            while (true) {
                val entry = zip.nextEntry ?: break
                if (args.includes.isNotEmpty() && args.includes.none { entry.name == it || entry.name.startsWith("$it/") }) {
                    continue
                }
                val target = File(dest, entry.name)
                if (!target.canonicalPath.startsWith(destRoot)) {
                    return 2
                }
                if (entry.isDirectory) {
                    target.mkdirs()
                    continue
                }
                target.parentFile?.mkdirs()
                target.outputStream().use { out ->
                    while (true) {
                        val n = zip.read(buffer)
                        if (n <= 0) break
                        out.write(buffer, 0, n)
                        done += n
                        reportProgress((done * 100 / total).toInt())
                    }
                }
            }
        }
        return 0
    }

    /**
     * The native library calls back the registered helper's reportProgress(int) while extracting.
     */
    private fun reportProgress(progress: Int) {
        val target = helper ?: return
        try {
            target.javaClass.getMethod("reportProgress", Int::class.javaPrimitiveType).invoke(target, progress)
        } catch (e: ReflectiveOperationException) {
            // no progress callback on this helper
        }
    }

    private class Command(val verb: String?, val archive: String?) {
        var output: String? = null
        var password: String? = null
        val includes = ArrayList<String>()

        companion object {
            private val TOKEN = Regex("'([^']*)'|(\\S+)")

            fun parse(command: String): Command {
                val tokens = TOKEN.findAll(command).map { it.groupValues[1].ifEmpty { it.groupValues[2] } }.toList()
                val rest = tokens.drop(2)
                val cmd = Command(tokens.getOrNull(1), rest.firstOrNull { !it.startsWith("-") })
                for (token in rest) {
                    when {
                        token.startsWith("-o") -> cmd.output = token.substring(2)
                        token.startsWith("-p") -> cmd.password = token.substring(2).ifEmpty { null }
                        token.startsWith("-i!") -> cmd.includes.add(token.substring(3).trimEnd('/'))
                    }
                }
                return cmd
            }
        }
    }

    private const val BUFFER_SIZE = 8192
}
