package app.support

import java.io.File

/** Appends debug lines to a file. */
object FileLogger {
    fun write(path: String, line: String) {
        runCatching { File(path).appendText(line + "\n") }
    }
}
