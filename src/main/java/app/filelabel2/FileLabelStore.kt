/*
 * Database helper on "file_label" whose getters build a new TextUnit or ProcessedResultParser
 * wrapping this helper on every read.
 */
package app.filelabel2

import ai.text.ProcessedResultParser
import ai.text.TextUnit
import android.content.Context
import app.database.DatabaseHelperBase

class FileLabelStore(context: Context) : DatabaseHelperBase(context, "file_label") {
    override val fileLabelDao: TextUnit
        get() = TextUnit(this)

    override val fileLabelRepository: ProcessedResultParser
        get() = ProcessedResultParser(this)
}
