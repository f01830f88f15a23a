/*
 * Holds activity-scoped back state: a set of checkers and a LiveData flag that is true only while
 * every checker passes. Adding a checker re-runs all of them and posts the combined result to the
 * monitor's observer.
 */
package com.velvatra.common.back

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.backpress.BackChecker
import com.velvatra.common.utils.FileLogger

class PredictiveBackViewModel : ViewModel() {
    internal val backEnabled = MutableLiveData(true)
    private val checkers = mutableSetOf<BackChecker>()

    fun addChecker(checker: BackChecker) {
        checkers.add(checker)
        var value = true
        // Insertion order, duplicates ignored; once one check fails, later checkers are skipped,
        // e.g. A true, B false means C is never called.
        for (f in checkers) {
            if (!value || !f.check()) {
                value = false
            }
        }
        FileLogger.debugWithTag(TAG, "check value:$value")
        // postValue delivers on the main thread later; several posts before then deliver only the
        // last.
        backEnabled.postValue(value)
    }

    override fun onCleared() {
        super.onCleared()
        checkers.clear()
    }

    companion object {
        private const val TAG = "PredictiveBackViewModel"

        fun obtain(activity: AppCompatActivity): PredictiveBackViewModel {
            val it = ViewModelProvider(
                activity
            )[PredictiveBackViewModel::class.java]
            return it
        }
    }
}
