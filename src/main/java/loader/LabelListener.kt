package loader

import app.base.BaseFileBean

/**
 * A page that can add labels to files: the label action of the file operations hands it the
 * selected files, and it opens its label panel for them.
 */
interface LabelListener {
    fun showLabelDialog(fileList: ArrayList<BaseFileBean>)
}
