package callback

import android.net.Uri
import android.view.MotionEvent
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFileBean

/**
 * Dragging and touching files while the phone is connected to a PC or pad (multi-screen connect):
 * whether an event comes from the PC, opening a file there, and handing dragged files over.
 */
interface PCConnectDragCallback {
    fun isPcDragMode(): Boolean

    fun isPcDragEvent(event: MotionEvent?): Boolean

    fun stopDragging()

    fun isConnected(): Boolean

    fun isPcTouchEvent(event: MotionEvent?): Boolean

    fun onFileTouch(file: BaseFileBean, event: MotionEvent?): Boolean

    fun startDrag(uriList: ArrayList<Uri?>)

    fun getItemTouchListener(): RecyclerView.OnItemTouchListener

    fun getDownloadPaths(): Array<String?>

    fun isPcActive(): Boolean

    fun attachOwner(owner: LifecycleOwner)

    fun canLongPress(isViewClickable: Boolean): Boolean

    fun setOwnerActive(owner: LifecycleOwner, active: Boolean)
}
