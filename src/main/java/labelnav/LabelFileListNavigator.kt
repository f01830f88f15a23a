package labelnav

import android.app.Activity
import android.content.Intent
import com.oplus.filemanager.filelabel.list.LabelFileListActivity

/**
 * Opens a label's file list on its own page, under the extras LabelFileListActivity reads (TITLE
 * and labelId). Without an activity nothing opens.
 */
fun startLabelFileListActivity(activity: Activity?, labelId: Long, title: String?) {
    activity ?: return
    val intent = Intent(activity, LabelFileListActivity::class.java)
    intent.putExtra("TITLE", title)
    intent.putExtra("labelId", labelId)
    activity.startActivity(intent)
}
