/*
 * Supplies a drag-and-select library with per-row selection details: the key set through
 * updateKey, the adapter position, and hit tests for the selection, drag and click regions.
 * Subclasses override isSelectArea, isDragArea and isClickArea, while the final isInSelectRegion
 * and isInDragRegion wrap them. While a PC is connected, drags from synergy touches are refused,
 * and long-press or click is decided by PCConnectAction from where the check box lies. The divider
 * view is looked up once at construction.
 */
package app.base

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.COUIRecyclerView
import com.garberex.appcompat.checkbox.COUICheckBox
import com.velvatra.common.IdResources
import com.velvatra.common.MyApplication
import com.velvatra.common.dragselection.ScrollChoiceOffsets
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.PCConnectAction
import com.velvatra.common.view.GridThumbView
import com.oplus.dropdrag.base.SelectionViewHolder
import com.oplus.dropdrag.recycleview.ItemDetailsLookup

abstract class BaseSelectionViewHolder(itemView: View, selectable: Boolean = true) :
    SelectionViewHolder<Int>(itemView), COUIRecyclerView.c_2 {

    companion object {
        private const val TAG = "BaseSelectionViewHolder"
    }

    /**
     * Stays null until a subclass assigns it; while null, isSelectArea returns false and
     * canLongPressOrClick falls back to the item view type.
     */
    var checkBox: COUICheckBox? = null
    var bindPosition: Int = 0
    var selectionKey: Int? = null
    var dividerLine: View? = null

    init {
        // The inner details object reads checkBox and selectionKey each time it is asked, so
        // values assigned after construction are seen.
        mDetails = SelectionItemDetails(selectable)
        dividerLine = itemView.findViewById(IdResources.divider_line)

    }

    private inner class SelectionItemDetails(private val selectable: Boolean) : ItemDetailsLookup.ItemDetails<Int>() {
        override fun getSelectionKey(): Int? {
            return this@BaseSelectionViewHolder.selectionKey
        }

        override fun getPosition(): Int {
            return adapterPosition
        }

        override fun inSelectionHotspot(e: MotionEvent): Boolean {
            return isInSelectRegion(e)
        }

        override fun inDragRegion(e: MotionEvent): Boolean {
            return isInDragRegion(e)
        }

        override fun isClickArea(e: MotionEvent): Boolean {
            return this@BaseSelectionViewHolder.isClickArea(e)
        }

        // While connected to a PC, the check box position (or the grid thumb state) decides the result
        override fun canLongPressOrClick(): Boolean {
            if (selectable && PCConnectAction.isPcConnected()) {
                val checkBox = checkBox
                var move = false
                if (checkBox != null && checkBox.visibility == View.VISIBLE) {
                    val startRect = Rect()
                    checkBox.getGlobalVisibleRect(startRect)
                    val parentRect = Rect()
                    itemView.getGlobalVisibleRect(parentRect)
                    FileLogger.debug(TAG, "canLongPressOrClick: checkBoxRect=$startRect, parentRect=$parentRect")
                    // move is true when the check box lies wholly outside the row horizontally,
                    // e.g. a check box spanning 1100..1160 in a row spanning 0..1080 gives move
                    // true.
                    move = startRect.right <= parentRect.left || startRect.left >= parentRect.right
                } else {
                    when (itemView) {
                        is GridThumbView -> {
                            // A grid thumb with no checked state counts as moved, the same as an
                            // item with no visible check box.
                            move = !(itemView as GridThumbView).hasCheckedState()
                        }
                        else -> {
                            move = true
                        }
                    }
                }
                // The negated flag is passed, so a check box inside the row reports true to the
                // check.
                return PCConnectAction.checkCanLongPressOrClick(!move)
            } else return selectable
        }
    }

    protected open fun isClickArea(event: MotionEvent): Boolean {
        return true
    }

    override fun f(): Boolean {
        return false
    }

    protected open fun isDragArea(event: MotionEvent): Boolean {
        return true
    }

    final override fun isInDragRegion(event: MotionEvent): Boolean {
        // Touches that come from synergy during a PC connection never start a drag, whatever
        // isDragArea would say.
        return if (PCConnectAction.isPcConnected() && PCConnectAction.isTouchFromSynergy(event)) {
            FileLogger.errorWithTag(TAG, "isInDragRegion -> drag from synergy")
            false
        } else {
            isDragArea(event)
        }
    }

    final override fun isInSelectRegion(event: MotionEvent): Boolean {
        return isSelectArea(event)
    }

    open fun isSelectArea(event: MotionEvent): Boolean {
        return checkBox?.let {
            val hitRect = Rect()
            it.getGlobalVisibleRect(hitRect)
            val leftOffset = ScrollChoiceOffsets.getLeftOffset(MyApplication.getAppContext())
            val rightOffset = ScrollChoiceOffsets.getRightOffset(MyApplication.getAppContext())
            // The check box bounds widen by the configured offsets, and both ends are exclusive: a
            // box at 40..100 with offsets 20 and 30 accepts rawX strictly between 20 and 130.
            event.rawX > hitRect.left - leftOffset && event.rawX < hitRect.right + rightOffset
        } ?: false
    }

    fun updateDividerByPosition(position: Int, lastPos: Int) {
        // Hides the divider only when position equals lastPos, so the last row shows none.
        setDividerVisible(position != lastPos)
    }

    fun setDividerVisible(isVisible: Boolean) {
        dividerLine?.run {
            if (isVisible) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    override fun updateKey(key: Int?) {
        selectionKey = key
    }

}
