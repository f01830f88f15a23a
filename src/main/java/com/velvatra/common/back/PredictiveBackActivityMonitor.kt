/*
 * Tracks each attached activity in a shared stack and switches its back handling as checkers
 * report. attach adds a monitor as a lifecycle observer. Its onCreate pushes the monitor and, when
 * predictive back is enabled, observes the activity-scoped PredictiveBackViewModel, registering
 * backInvoker while the combined check is false and unregistering it while true. onDestroy removes
 * the monitor from the stack and the lifecycle. addChecker does nothing until onCreate has
 * obtained the view model.
 */
package com.velvatra.common.back

import android.window.OnBackInvokedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.backpress.BackChecker
import com.velvatra.common.utils.FileLogger
import java.util.Stack

class PredictiveBackActivityMonitor(private val category: String, private val backInvoker: OnBackInvokedCallback) :
    DefaultLifecycleObserver {

    private var viewModel: PredictiveBackViewModel? = null
    private var activity: AppCompatActivity? = null

    companion object {
        private const val TAG = "PredictiveBackActivityMonitor"

        /**
         * Shared by all monitors; its top is the most recently created monitor not yet destroyed,
         * which getCurrent returns.
         */
        var activityStack: Stack<PredictiveBackActivityMonitor> = Stack()

        fun attach(activity: AppCompatActivity, backInvoker: OnBackInvokedCallback) {
            val activityCategory = getActivityName(activity)
            val monitor = PredictiveBackActivityMonitor(activityCategory, backInvoker)
            // Only the lifecycle holds the monitor, and an activity already past creation still
            // sends the new observer onCreate.
            activity.lifecycle.addObserver(monitor)
        }

        fun getCurrent(): PredictiveBackActivityMonitor? {
            if (activityStack.isEmpty()) {
                return null
            }
            return activityStack.peek()
        }

        fun getActivityName(activity: AppCompatActivity): String {
            val activityName = activity.javaClass.simpleName
            // Example: "Main" becomes "MainActivity", while "MainActivity" or "ActivityMain" stays
            // unchanged.
            return if (activityName.contains("Activity")) {
                activityName
            } else {
                "${activityName}Activity"
            }
        }
    }

    fun addChecker(checker: BackChecker) {
        viewModel?.addChecker(checker)
    }

    fun observeBackEvents(activity: AppCompatActivity) {
        if (!PredictiveBackUtils.isPredictiveBackEnabled()) {
            return
        }
        viewModel = PredictiveBackViewModel.obtain(activity)
        // The flag starts at true, so the first delivered value unregisters backInvoker.
        viewModel?.backEnabled?.observe(activity) { backAnim ->
            FileLogger.debugWithTag(TAG, "observerBackEvent $category backAnim:$backAnim")
            val dispatcher = activity.onBackInvokedDispatcher
            if (!backAnim) {
                // A checker vetoed the back animation: intercept back with our own callback
                PredictiveBackUtils.registerBackCallback(
                    dispatcher, backInvoker
                )
            } else {
                PredictiveBackUtils.unregisterBackCallback(
                    dispatcher, backInvoker
                )
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        FileLogger.debugWithTag(TAG, "onCreate $category")
        activityStack.push(this)
        // Throws if the owner is not an AppCompatActivity; attach only observes AppCompatActivity
        // lifecycles.
        this.activity = owner as AppCompatActivity
        activity?.let {
            observeBackEvents(it)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        FileLogger.warnWithTag(TAG, "onDestroy $category")
        // Removes by identity rather than popping, since activities need not be destroyed in
        // reverse creation order.
        activityStack.remove(this)
        owner.lifecycle.removeObserver(this)
    }
}
