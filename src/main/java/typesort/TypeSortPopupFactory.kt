/*
 * Shows a single shared popup for choosing a document type and stores the choice in SortPrefs
 * under the default category key. showTypeSortPopup reads the saved index and the type names, and
 * show() rebuilds the menu entries, creates the popup on first use, and displays it at the anchor.
 * A click dismisses the popup and then forwards the selection, which is saved before the listener
 * is told. release() dismisses the popup and drops it, so the next show builds a new one.
 */
package typesort

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.PopupWindow
import com.velvatra.common.ArrayResourceIds
import com.velvatra.common.DimenResources
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.FileLogger
import app.sort.SortPrefs
import app.sort.SortRecordModeFactory
import z4.g_2
import z4.s_2

object TypeSortPopupFactory {

    private const val TAG = "TypeSortPopupFactory"

    /**
     * Shared by all callers and built with the Context of the show() call that created it.
     */
    private var popup: g_2? = null

    interface TypeSortClickListener : PopupWindow.OnDismissListener {

        fun onTypeSelected(index: Int, title: String)
    }

    @JvmStatic
    fun getCurrentSortTitle(context: Context): String {
        val result = SortPrefs.getDocSort(SortRecordModeFactory.getDefaultCategoryKey())
        return getSortTitle(context, result)
    }

    @JvmStatic
    fun getSortTitle(context: Context, index: Int): String {
        val typeList = context.resources.getStringArray(ArrayResourceIds.dfm_doc_type).asList()
        // Index 0 maps to the filtrate string instead of the array's first entry. With five types,
        // index 3 returns typeList[3], while index 7 or −1 logs a warning and returns "".
        if (index == 0) {
            return context.resources.getString(FileManagerStringIds.filtrate)
        } else if (index >= 0 && index < typeList.size) {
            return typeList[index]
        } else {
            FileLogger.w(TAG, "getSelectSortTitle index：$index invalidate, size:${typeList.size}")
            return ""
        }
    }

    @JvmStatic
    fun release() {
        FileLogger.d(TAG, "release")
        // Dismisses only if the popup is showing, then always clears the reference.
        if (popup != null) {
            if (popup?.isShowing == true) {
                popup?.dismiss()
            }
            popup = null
        }
    }

    @JvmStatic
    fun show(
        context: Context,
        anchor: View?,
        items: List<String>,
        selectPos: Int,
        onItemSelected: AdapterView.OnItemClickListener,
        onDismiss: PopupWindow.OnDismissListener,
    ) {
        val menuItems: MutableList<s_2> = mutableListOf()
        val builder = s_2.a_2()
        // Only the entry whose index equals selectPos gets true in F; a selectPos outside the list
        // leaves no entry with true.
        items.forEachIndexed { index, it ->
            val item = builder.y().L(it).F(index == selectPos).G(true).x()
            menuItems.add(item)
        }
        // The popup is created once and reused until release()
        if (popup == null) {
            // The dismiss and click listeners are bound here only, so they stay those of the
            // creating call. Later calls replace just the entries and the anchor.
            popup = g_2(context).apply {
                f0(context.resources.getDimensionPixelSize(DimenResources.dimen_156dp))
                h(true)
                setOnDismissListener(onDismiss)
                h0 { adapterView, view, i, l ->
                    onPopupItemClick(this, onItemSelected, adapterView, view, i, l)
                }
            }
        }
        popup?.b0(menuItems)
        popup?.p0(anchor)
    }

    private fun onPopupItemClick(
        popup: g_2,
        onItemSelected: AdapterView.OnItemClickListener,
        adapterView: AdapterView<*>?,
        view: View?,
        i: Int,
        l: Long,
    ) {
        // The popup is dismissed before the selection callback runs.
        popup.dismiss()
        onItemSelected.onItemClick(adapterView, view, i, l)
    }

    @JvmStatic
    fun showTypeSortPopup(context: Context, anchor: View?, onSelection: TypeSortClickListener) {
        val items = context.resources.getStringArray(ArrayResourceIds.dfm_doc_type).asList()
        val currDfmKey = SortRecordModeFactory.getDefaultCategoryKey()
        // The saved value is a position in the dfm_doc_type array, the same index that
        // onTypeItemSelected stores.
        val selectedPos = SortPrefs.getDocSort(currDfmKey)
        show(context, anchor, items, selectedPos, { adapterView, view, i, l ->
            onTypeItemSelected(currDfmKey, context, onSelection, adapterView, view, i, l)
        }, {
            onPopupDismiss(onSelection)
        })
    }

    /**
     * The index is saved before onTypeSelected runs, so getCurrentSortTitle called inside that
     * callback already returns the new title.
     */
    private fun onTypeItemSelected(
        currDfmKey: String,
        context: Context,
        onSelection: TypeSortClickListener,
        adapterView: AdapterView<*>?,
        view: View?,
        i: Int,
        l: Long,
    ) {
        // save result
        SortPrefs.setDocSort(currDfmKey, i)
        onSelection.onTypeSelected(i, getSortTitle(context, i))
    }

    private fun onPopupDismiss(onSelection: TypeSortClickListener) {
        // Closing the popup by any path reaches the TypeSortClickListener through its onDismiss.
        onSelection.onDismiss()
    }
}
