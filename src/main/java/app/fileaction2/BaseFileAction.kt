/*
 * Runs one background task per instance and relays its progress and results to a UI observer on
 * the main thread. Attaching an observer through attachObserver or show registers a lifecycle
 * observer, then posts startTask, which calls onStart and submits doInBackground to the thread
 * pool. When doInBackground returns, scheduleFinish posts finishCancellation, which reports the
 * result through onCancelChanged unless the action was cancelled, then releases everything.
 * Subclasses call notifyObserver from any thread to send (what, obj) pairs; once cancelled, every
 * status except -1002 is dropped. After releaseResources the handler, pending map and observer are
 * null, so later notifications return early.
 */
package app.fileaction2

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.thread.NamedRunnable
import com.velvatra.common.MyApplication
import com.velvatra.common.thread.ThreadManager
import com.velvatra.common.thread.ThreadPriority
import com.velvatra.common.thread.ThreadType
import com.velvatra.common.utils.FileLogger
import ui.hooks.ActionCallback
import ui.hooks.ActionHandle
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

abstract class BaseFileAction(lifecycle: LifecycleOwner): ActionHandle {
    private val mAppContext = MyApplication.getAppContext()
    /**
     * Held weakly so the action does not keep the owner alive; it is cleared and set to null in
     * releaseResources.
     */
    private var mLifecycleRef: WeakReference<LifecycleOwner>? = WeakReference(lifecycle)
    private var mLifecycleObserver: LifecycleEventObserver? = null
    private var mUiObserver: BaseFileActionObserver? = null
    /**
     * Has three states: false while running, true once cancel has run, and null after
     * finishCancellation has reported a result; cancel returns early on null, so a finished task
     * cannot be cancelled.
     */
    private var mCancelled: AtomicBoolean? = AtomicBoolean(false)
    private var mTaskId: String? = null
    /**
     * Volatile because notifyObserver and scheduleFinish read it from worker threads while release
     * sets it to null; null means the action is already released.
     */
    @Volatile
    private var mHandler: Handler? = MainHandler(Looper.getMainLooper())
    // obj 为空时传递给回调的占位对象
    private val mEmptyValue = Any()
    /**
     * Receives doInBackground's return value on the worker thread; it stays true until that write
     * happens.
     */
    private var mReady: Boolean = true
    /**
     * Holds each what key's delayed delivery Runnable, so a newer notification with the same key
     * can remove the older one from the handler.
     */
    private var mPendingPostRunnables: ConcurrentHashMap<Any, Runnable>? = ConcurrentHashMap()

    open fun onCancelChanged(isReady: Boolean) {}

    open fun onStart() {

    }

    /**
     * Runs on the worker thread after doInBackground; posting moves finishCancellation onto the
     * main thread, and nothing happens if the handler is already gone.
     */
    open fun scheduleFinish() {
        mHandler?.post {
            finishCancellation()
        }
    }

    /**
     * When release is posted rather than run now, deliveries already queued on the handler reach
     * the observer before the handler and observer are cleared.
     */
    private fun internalRecycle(recycleNow: Boolean = false) {
        if (recycleNow) {
            releaseResources()
        } else {
            mHandler?.post {
                releaseResources()
            }
        }
    }

    /**
     * Example: doInBackground returns false and no cancel happened, so the flag becomes null,
     * onCancelChanged(false) runs, then release is posted; if cancel ran first, the flag is true
     * and only release happens.
     */
    private fun finishCancellation() {
        if (mCancelled != null && !mCancelled!!.get()) {
            mCancelled = null
            onCancelChanged(mReady)
        }
        internalRecycle()
    }

    /**
     * onRecycle runs first while the observer and handler still exist; callbacks are removed
     * before the handler is nulled so no delayed delivery fires afterwards.
     */
    private fun releaseResources() {
        FileLogger.debugWithTag("BaseFileAction", "internalRecycle")
        onRecycle()
        mPendingPostRunnables?.clear()
        mPendingPostRunnables = null

        mUiObserver?.recycle()
        mUiObserver = null

        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        val observer = mLifecycleObserver
        if (observer != null) {
            mLifecycleRef?.get()?.lifecycle?.removeObserver(observer)
        }
        mLifecycleObserver = null
        mLifecycleRef?.clear()
        mLifecycleRef = null
    }

    open fun onRecycle() {}

    /**
     * 在后台线程执行的抽象方法。
     *
     * @return 结果会在任务结束时传给 onCancelChanged。
     */
    abstract fun doInBackground(): Boolean

    /**
     * Runs inline when already off the main thread, otherwise submits to the normal pool, so run
     * never executes on the main thread.
     */
    protected open fun runInBackground(run: Runnable) {
        val isMain = Thread.currentThread() == Looper.getMainLooper().thread
        if (isMain) {
            ThreadManager.getInstance().submitNormal(NamedRunnable(run, "BaseFileAction"))
        } else {
            run.run()
        }
    }

    private class MainHandler(looper: Looper): Handler(looper) {

    }

    /**
     * Also true when the current thread is interrupted, so loops in doInBackground can stop on
     * interruption as well as on cancel.
     */
    fun isCancelled(): Boolean {
        return (mCancelled?.get() == true || Thread.currentThread().isInterrupted)
    }

    /**
     * Only delayed deliveries are tracked in the map, so immediate or already posted ones cannot
     * be removed here.
     */
    fun cancelPendingNotify(what: Any) {
        mPendingPostRunnables?.let { map ->
            val runnable = map.remove(what)
            runnable?.let {
                FileLogger.debugWithTag("BaseFileAction", "cancelNotifyObserver: removeCallBacks it = $it")
                val handler = mHandler
                if (handler?.hasCallbacks(it) == true) {
                    handler.removeCallbacks(it)
                }
            }
        }
    }

    /**
     * Example: notifyObserver(-2001, 40, 200) followed within 200 ms by notifyObserver(-2001, 55,
     * 200) drops the first Runnable, so only 55 reaches the observer.
     */
    fun notifyObserver(what: Any, obj: Any? = null, delayMillis: Long = 0L) {
        cancelPendingNotify(what)
        // -1002 is let through after cancellation so the dismiss status sent by cancel still
        // reaches the observer.
        if (mHandler == null || (isCancelled() && what != -1002)) {
            return
        }
        if (delayMillis > 0L) {
            val deliver = Runnable {
                deliverResult(what, obj)
            }
            mPendingPostRunnables?.put(what, deliver)
            mHandler?.postDelayed(deliver, delayMillis)
        } else if (Thread.currentThread() == Looper.getMainLooper().thread) {
            deliverResult(what, obj)
        } else {
            mHandler?.post {
                deliverResult(what, obj)
            }
        }
    }

    private fun deliverResult(what: Any, obj: Any?) {
        // Checked again at delivery time because cancel may have happened while the delivery was
        // queued; a dropped delivery also clears every remaining handler message.
        mPendingPostRunnables?.remove(what)
        if (isCancelled() && what != -1002) {
            mHandler?.removeCallbacksAndMessages(null)
            return
        }
        // A null obj is replaced by the placeholder, so the observer always receives a non-null
        // second value.
        mUiObserver?.resultObserver?.onChanged(Pair(what, obj ?: mEmptyValue))
    }

    /**
     * A dismiss from the UI cancels the action. On ON_DESTROY the UI observer is recycled and
     * cleared before cancel(true), so the -1002 that cancel sends finds no observer, and release
     * then runs synchronously.
     */
    private fun attachUiObserver(observer: BaseFileActionObserver) {
        mUiObserver = observer
        mUiObserver?.setDismissListener(object : BaseFileActionObserver.DismissListener {
            override fun onDismiss() {
                cancel()
            }
        })
        if (mLifecycleObserver == null) {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    mUiObserver?.recycle()
                    mUiObserver = null
                    cancel(true)
                }
            }
            mLifecycleObserver = observer
            mLifecycleRef?.get()?.lifecycle?.addObserver(observer)
        }
    }

    open fun notifyDismissed() {
        notifyObserver(-1002)
    }

    fun notifyRecycled() {
        notifyObserver(-3000)
    }

    val appContext: Context
        get() = mAppContext

    open fun attachObserver(uiObserver: BaseFileActionObserver): BaseFileAction {
        attach(uiObserver)
        return this
    }

    /**
     * startTask is posted, so it runs only after the current main-thread work, including this
     * attach, has finished.
     */
    private fun attach(observer: BaseFileActionObserver) {
        attachUiObserver(observer)
        mHandler?.post {
            startTask()
        }
    }

    override fun cancel() = cancel(false)

    /**
     * Ignored once cancelled or after the result was reported. Otherwise it sets the flag, drops
     * every queued message, including delayed deliveries, and sends -1002. With immediately set,
     * release happens here; otherwise nothing is released in this call.
     */
    fun cancel(immediately: Boolean = false) {
        FileLogger.debugWithTag("BaseFileAction", "cancel, immediately=$immediately")
        if (mCancelled == null || isCancelled()) {
            return
        }
        FileLogger.debugWithTag("BaseFileAction", "cancel, set state to true")
        mCancelled!!.set(true)
        mHandler?.removeCallbacksAndMessages(null)
        notifyDismissed()
        if (immediately) {
            internalRecycle(true)
        }
    }

    /**
     * The worker stores the result in mReady before calling scheduleFinish, so finishCancellation
     * reads the value for this run.
     */
    private fun startTask() {
        onStart()
        mTaskId =
            ThreadManager.getInstance().submitWithPriority(
                NamedRunnable(
                    {
                        mReady = doInBackground()
                        scheduleFinish()
                    },
                    "BaseFileAction" + javaClass.simpleName,
                ),
                ThreadType.NORMAL_THREAD,
                ThreadPriority.HIGH,
            )
    }

    override fun isShowing(): Boolean {
        return mUiObserver?.isShowing() == true
    }

    /**
     * The callback must be a BaseFileActionObserver; any other type makes the cast throw
     * ClassCastException.
     */
    override fun show(callback: ActionCallback): ActionHandle = attachObserver(callback as BaseFileActionObserver)

    override fun hideDialog() {
        FileLogger.debugWithTag("BaseFileAction", "hideDialog")
    }
}
