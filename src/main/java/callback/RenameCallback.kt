package callback

import app.base.BaseFileBean

/**
 * Implemented by the screen hosting the side list: told when a shortcut folder or a label was
 * renamed in place, so it can refresh what shows the old name.
 */
interface RenameCallback {
    fun onRenameFile(destPath: String, file: BaseFileBean)

    fun onRenameLabel(name: String, labelId: Long)
}
