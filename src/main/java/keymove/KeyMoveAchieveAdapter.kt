/*
 * Adapter for the key-move progress list, with one row per ItemMovingGroup. setItems and
 * markFailed change the adapter's state and then call u(). Each row shows the group title, an
 * "achieved / total" count and one status view. That status is a spinner while the move runs, a
 * success image once the counts are equal, or a failure image after markFailed. The failed flag is
 * shared by all rows, so it marks every unfinished group at once.
 */
package keymove

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.expandable.COUIExpandableRecyclerView
import com.garberex.appcompat.progressbar.COUILoadingView
import com.velvatra.common.DrawableResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.MyApplication
import app.move.ids.MoveLayoutIds
import app.move.ids.MoveViewIds
import java.util.Locale
import com.oplus.filemanager.keymove.ui.keymovechoice.KeyMoveChoiceFragment

class KeyMoveAchieveAdapter : COUIExpandableRecyclerView.b_2() {

    /**
     * Null until setItems is called; until then g returns 0 and getChild returns null.
     */
    private var items: ArrayList<KeyMoveChoiceFragment.ItemMovingGroup>? = null

    /**
     * Once set, nothing in the adapter clears it.
     */
    private var failed = false

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show up on the
     * next bind.
     */
    fun setItems(list: ArrayList<KeyMoveChoiceFragment.ItemMovingGroup>) {
        items = list
        u()
    }

    /**
     * The position must lie within the list, or ArrayList.get throws IndexOutOfBoundsException.
     */
    fun getChild(position: Int): KeyMoveChoiceFragment.ItemMovingGroup? {
        return items?.get(position)
    }

    fun markFailed() {
        failed = true
        u()
    }

    inner class KeyMovingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The application context is used only to look up the title strings that bindIcon compares
         * against.
         */
        val context: Context = MyApplication.getAppContext()
        val icon: ImageView = view.findViewById(MoveViewIds.group_file_icon)
        val nameView: TextView = view.findViewById(MoveViewIds.group_file_name)
        val detailView: TextView = view.findViewById(MoveViewIds.group_file_detail)
        val loadingView: COUILoadingView = view.findViewById(MoveViewIds.loading_view)
        val resultImage: ImageView = view.findViewById(MoveViewIds.result_image)

        fun bind(groupPosition: Int) {
            // Rows stay unchanged when no list has been set.
            val itemMovingGroup = getChild(groupPosition) ?: return
            bindIcon(itemMovingGroup)
            nameView.text = itemMovingGroup.title
            // For example, 3 of 10 items moved shows "3 / 10".
            detailView.text = "${String.format(Locale.getDefault(), "%d", itemMovingGroup.achieveCount)} / ${String.format(Locale.getDefault(), "%d", itemMovingGroup.totalCount)}"
            nameView.visibility = View.VISIBLE
            icon.visibility = View.VISIBLE
            detailView.visibility = View.VISIBLE
            // A finished group shows success even after markFailed; for example, 10 / 10 with
            // failed set still gets the success image.
            if (itemMovingGroup.achieveCount == itemMovingGroup.totalCount) {
                loadingView.visibility = View.GONE
                resultImage.setImageResource(DrawableResources.success_result)
                resultImage.visibility = View.VISIBLE
            } else {
                loadingView.visibility = View.VISIBLE
                resultImage.visibility = View.GONE
                // This runs after the spinner was shown, so a failed, unfinished group, such as 3
                // / 10, ends with the failure image instead.
                if (failed) {
                    loadingView.visibility = View.GONE
                    resultImage.setImageResource(DrawableResources.fail_result)
                    resultImage.visibility = View.VISIBLE
                }
            }
        }

        fun bindIcon(model: KeyMoveChoiceFragment.ItemMovingGroup) {
            // Titles are matched against the localized strings. A title that matches none leaves
            // the icon as it was, which on a recycled view is the previous row's image.
            when (model.title) {
                context.getString(FileManagerStringIds.string_photos) -> icon.setImageResource(DrawableResources.ic_file_image)
                context.getString(FileManagerStringIds.string_videos) -> icon.setImageResource(DrawableResources.ic_file_video)
                context.getString(FileManagerStringIds.string_audio) -> icon.setImageResource(DrawableResources.ic_file_audio)
                context.getString(FileManagerStringIds.string_documents) -> icon.setImageResource(DrawableResources.ic_file_doc)
                context.getString(FileManagerStringIds.string_apk) -> icon.setImageResource(DrawableResources.ic_file_apk)
            }
        }
    }

    override fun a(parent: ViewGroup?, groupType: Int): RecyclerView.ViewHolder? {
        return null
    }

    override fun g(): Int {
        return items?.size ?: 0
    }

    override fun h(groupPosition: Int): Int {
        return 0
    }

    override fun i(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        holder: RecyclerView.ViewHolder?
    ) {
    }

    /**
     * The cast works because t creates only KeyMovingViewHolder; any other holder type here would
     * throw ClassCastException.
     */
    override fun c(
        groupPosition: Int,
        isExpanded: Boolean,
        holder: RecyclerView.ViewHolder?
    ) {
        (holder as KeyMovingViewHolder).bind(groupPosition)
    }

    /**
     * Inflated with attachToRoot false, so the layout params come from parent but the view is not
     * added to it here.
     */
    override fun t(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(MoveLayoutIds.key_move_moving_group_item, parent, false)
        return KeyMovingViewHolder(view)
    }
}
