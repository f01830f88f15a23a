/*
 * Routes drag-and-drop events arriving at an activity's views, and keeps the dropped clip data in
 * process-wide companion state. onDrag is the entry point. Activities that implement
 * DragSelectionListener get every event through handleDragEvent, which hands it either to injected
 * ActivityCallbacks or to FragmentPageDropHelper. Other activities act only on ACTION_DROP through
 * handleDropAction, which filters by the activity's class name, requests drop permissions for
 * drags without local state, splits the clip into URI, text and HTML lists, and stores them for
 * the read functions. postDropData and notifyRecyclerDataChange share dataLiveData: the first
 * records dragged item views, and the second uses them to find and refresh their RecyclerView.
 */
package com.velvatra.common.dragselection

import app.activity.ActivityCallbacks
import android.app.Activity
import android.net.Uri
import android.view.DragEvent
import android.view.View
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.velvatra.common.FileManagerStringIds
import com.velvatra.common.utils.Injector
import com.velvatra.common.utils.Logger2
import com.oplus.dropdrag.SelectionTracker
import app.loader.ActionListener
import app.loader.ActivityResultHandler

class DefaultDropListener(ac: Activity) : View.OnDragListener {

    /**
     * These fields are shared by every instance and every activity in the process. Each store call
     * replaces the previous list instead of merging into it, so a later drop overwrites what an
     * earlier one left for the readers.
     */
    companion object {
        var layoutType: SelectionTracker.LAYOUT_TYPE? = null
        var uriList: ArrayList<Uri>? = null
        var textList: ArrayList<String>? = null
        var htmlList: ArrayList<CharSequence>? = null
        /**
         * Holds the dragged item views set by postDropData, and stays null until the first post.
         */
        var dataLiveData: MutableLiveData<ArrayList<View>>? = null

        fun storeUriList(list: ArrayList<Uri>) {
            uriList = list
        }

        fun readUriList() = uriList

        fun storeTextList(list: ArrayList<String>) {
            textList = list
        }

        fun readTextList() = textList

        fun storeHtmlList(list: ArrayList<CharSequence>) {
            htmlList = list
        }

        fun readHtmlList() = htmlList

        /** Climbs up from the dragged item views until a RecyclerView parent is found. */
        private fun findRecyclerView(list: ArrayList<*>, index: Int = 0, itemView: View? = null): RecyclerView? {
            // Ends the search once every item has been tried, and at once for an empty list.
            if (index >= list.size) {
                return null
            }
            // With no itemView, the search starts from the item at index, and a null parent there
            // moves on to the next item, whose result (a RecyclerView or null) becomes parent1.
            // With an itemView, that view's own parent is the next step up.
            var parent1 = itemView?.parent
            parent1 = if (parent1 == null && itemView == null) {
                (list[index] as View).parent ?: findRecyclerView(list, index + 1)
            } else {
                parent1
            }
            // Example: an item view inside a FrameLayout inside a RecyclerView takes two calls.
            // The FrameLayout is a View, so the climb repeats from it, and its parent is returned.
            // A parent that is neither kind, such as the window root, ends that item's climb and
            // the next index is tried.
            return if (parent1 is RecyclerView) {
                parent1
            } else if (parent1 is View) {
                findRecyclerView(list, index, parent1)
            } else {
                findRecyclerView(list, index + 1)
            }
        }

        /**
         * isBeginDrag is only logged. The method rebuilds the whole adapter of the RecyclerView
         * holding the views last passed to postDropData. When none is found, an activity
         * implementing ActionListener reloads its data instead; otherwise nothing is refreshed.
         */
        fun notifyRecyclerDataChange(isBeginDrag: Boolean, activity: Activity? = null) {
            Logger2.debugWithTag(
                "DefaultDropListener",
                "notifyRecyclerDataChange isBeginDrag:$isBeginDrag start..."
            )
            val list = dataLiveData?.value
            if (list == null || list.size == 0) {
                Logger2.warnWithTag("DefaultDropListener", "notifyRecyclerDataChange itemView is null")
                return
            }
            val recycleView = findRecyclerView(list)
            if (recycleView == null && activity is ActionListener) {
                activity.refreshData()
            } else recycleView?.adapter?.apply {
                notifyDataSetChanged()
            }
            Logger2.debugWithTag("DefaultDropListener", "notifyRecyclerDataChange end")
        }

        /**
         * Creates the LiveData lazily on first use. LiveData's value setter must run on the main
         * thread, so callers must post from it.
         */
        fun postDropData(list: ArrayList<View>) {
            if (dataLiveData == null) {
                dataLiveData = MutableLiveData<ArrayList<View>>()
            }
            dataLiveData?.value = list
        }
    }

    private val activity: Activity = ac

    /**
     * Handles drag events for activities whose events are not routed to ActivityCallbacks (see
     * handleDragEvent).
     */
    private val dropHandler = FragmentPageDropHelper(ac)

    /**
     * Injection failures are logged and count as not active. When ActivityCallbacks reports this
     * activity active, a second lookup handles the event, and its result is returned, or true if
     * that lookup fails. Otherwise an ActionListener activity reacts first, and its answer tells
     * FragmentPageDropHelper whether a drop has started.
     */
    fun handleDragEvent(view: View?, event: DragEvent?): Boolean {
        val activityCallbacks = try {
            Injector.injectFactory<ActivityCallbacks>()
        } catch (e: Throwable) {
            Logger2.errorWithTag("Injector", "inject has error:${e.message}")
            null
        }
        val isActive = activityCallbacks?.isActive(activity) == true
        if (isActive) {
            val activityCallbacks2 = try {
                Injector.injectFactory<ActivityCallbacks>()
            } catch (e: Throwable) {
                Logger2.errorWithTag("Injector", "inject has error:${e.message}")
                null
            }
            return activityCallbacks2?.onDragEvent(activity, view, event) ?: true
        }

        val dropEventStart = (activity as? ActionListener)?.handleDragEvent(event) == true
        return dropHandler.handleDragEvent(activity, view, event, dropEventStart)
    }

    fun handleDropAction(event: DragEvent?): Boolean {
        Logger2.debugWithTag("DefaultDropListener", "handleDropAction p1 = $event")
        // A String local state, or a path recorded by DragUtils, marks a drag that began in this
        // app. Only drags without either need requestDragAndDropPermissions below.
        val dragLocalFirstClipData = event?.localState as? String ?: DragUtils.dragFirstPath
        event?.apply {
            // Ignored activities return false with no message, and unsupported ones show a toast;
            // in both cases the stored lists stay untouched.
            if (shouldIgnoreDrop()) {
                Logger2.debugWithTag("DefaultDropListener", "handleDropAction no need response")
                return false
            }
            if (!isDropSupported()) {
                Logger2.debugWithTag("DefaultDropListener", "handleDropAction not support")
                Toast.makeText(activity, FileManagerStringIds.drag_not_support_position, Toast.LENGTH_SHORT)
                    .show()
                return false
            }
            if (dragLocalFirstClipData == null) {
                // A refused permission request throws SecurityException, which ends the drop with
                // false.
                try {
                    activity.requestDragAndDropPermissions(event)
                } catch (e: SecurityException) {
                    Logger2.debugWithTag("DefaultDropListener", "SecurityException ${e.message}")
                    return false
                }
            }
            val listUris = arrayListOf<Uri>()
            val listTexts = arrayListOf<String>()
            val listHtmls = arrayListOf<CharSequence>()
            collectClipData(this, listUris, listTexts, listHtmls)
            Logger2.debugWithTag(
                "DefaultDropListener",
                "handleDropAction listUris = ${listUris.size} listTexts = ${listTexts.size} listHtmls = ${listHtmls.size}"
            )
            // Lists are stored only for ActivityResultHandler activities, which then get result
            // code 75; other activities still return true with nothing stored. A null event skips
            // all of this and also returns true.
            if (activity is ActivityResultHandler) {
                storeUriList(listUris)
                storeTextList(listTexts)
                storeHtmlList(listHtmls)
                activity.setResultCode(75)
            }
        }
        return true
    }

    /**
     * Drops are declined silently for these activities. The match is on the exact fully qualified
     * class name, so a subclass or a renamed class returns false.
     */
    fun shouldIgnoreDrop(): Boolean {
        val className = activity.componentName.className
        return when (className) {
            "com.oplus.filemanager.main.ui.MainActivity",
            "com.oplus.filemanager.filechoose.ui.singlepicker.SinglePickerActivity",
            "com.oplus.filemanager.main.ui.ExportMainActivity",
            "com.oplus.filemanager.filechoose.ui.filepicker.FilePickerActivity",
            "com.oplus.filemanager.keymove.ui.AKeyToMoveActivity",
            "com.oplus.filemanager.filechoose.ui.folderpicker.FolderPickerActivity" -> true

            else -> false
        }
    }

    /**
     * These activities show the unsupported toast on a drop. Any other class name, matched
     * exactly, accepts drops.
     */
    fun isDropSupported(): Boolean {
        val className = activity.componentName.className
        return when (className) {
            "com.velvatra.setting.ui.about.SettingAboutActivity",
            "com.velvatra.setting.ui.SettingActivity",
            "com.velvatra.recyclebin.ui.RecycleBinActivity",
            "com.oplus.filemanager.filechoose.ui.share.ShareActivity",
            "com.oplus.filemanager.domestic.UserInformationListActivity",
            "com.velvatra.setting.ui.privacy.SettingPrivacyActivity",
            "com.velvatra.setting.ui.function.SettingFunctionActivity",
            "com.velvatra.setting.ui.opensourcelicense.OpenSourceActivity" -> false

            else -> true
        }
    }

    /**
     * One clip item can feed all three lists at once: an item with a URI and non-empty text adds
     * one entry to list and one to list1. Null or empty text and HTML are skipped, so the list
     * sizes need not match the item count.
     */
    private fun collectClipData(
        event: DragEvent,
        list: ArrayList<Uri>,
        list1: ArrayList<String>,
        list2: ArrayList<CharSequence>,
    ) {
        val itemCount = event.clipData.itemCount
        for (index in 0 until itemCount) {
            val contentUri: Uri? = event.clipData.getItemAt(index).uri
            val charSequence = event.clipData.getItemAt(index).text
            val charSequence2 = event.clipData.getItemAt(index).htmlText
            contentUri?.let {
                list.add(it)
            }
            if (charSequence != null && charSequence.isNotEmpty()) {
                list1.add(charSequence.toString())
            }
            if (charSequence2 != null && charSequence2.isNotEmpty()) {
                list2.add(charSequence2)
            }
        }
    }


    override fun onDrag(view: View?, event: DragEvent?): Boolean {
        // Clears the MacDragUtil dragging flag on any drag end, before dispatch, so it is reset
        // whichever branch handles the event.
        if (event?.action == DragEvent.ACTION_DRAG_ENDED && MacDragUtil.MacDragState.isDragging) {
            MacDragUtil.MacDragState.isDragging = false
        }
        val res = when {
            // DragSelectionListener activities receive every action and always report true,
            // whatever handleDragEvent returned.
            activity is DragSelectionListener -> {
                handleDragEvent(view, event)
                true
            }

            event?.action == DragEvent.ACTION_DROP -> {
                handleDropAction(event)
            }

            // Returning true for these actions keeps the view receiving later events of the drag,
            // because Android stops delivering a drag to a view that returns false for
            // ACTION_DRAG_STARTED.
            event?.action in listOf(
                DragEvent.ACTION_DRAG_STARTED,
                DragEvent.ACTION_DRAG_ENTERED,
                DragEvent.ACTION_DRAG_LOCATION,
                DragEvent.ACTION_DRAG_EXITED,
                DragEvent.ACTION_DRAG_ENDED
            ) -> {
                true
            }

            else -> {
                false
            }
        }
        return res
    }
}
