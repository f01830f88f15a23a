package app.database

import ai.text.ProcessedResultParser
import ai.text.TextUnit
import ai.unit.DocumentDownloadDispatcher
import android.content.Context

/** An AI unit detector with its text input slot and its result parser (FileLabelStore). */
abstract class DatabaseHelperBase(context: Context, unitName: String) : DocumentDownloadDispatcher(context, unitName) {
    abstract val fileLabelDao: TextUnit

    abstract val fileLabelRepository: ProcessedResultParser
}
