/*
 * Runs coroutines in viewModelScope and wraps the body of launchSafe so that any throwable is
 * stored in a private LiveData and logged instead of escaping the coroutine. launchInScope only
 * launches, while launchSafe adds the error handling of runWithErrorHandling.
 */
package app.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velvatra.common.utils.FileLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

open class BaseViewModel : ViewModel() {

    private val _errorLiveData = MutableLiveData<Throwable>()

    fun launchSafe(
        tryBlock: suspend CoroutineScope.() -> Unit
    ) {
        // rethrowCancellation is true, so the check below passes for every throwable, cancellation
        // included: each one is posted and logged, and none is rethrown.
        launchInScope {
            runWithErrorHandling(
                tryBlock = tryBlock,
                catchBlock = { FileLogger.e("BaseViewModel", it.message) },
                finallyBlock = {},
                rethrowCancellation = true,
            )
        }
    }

    fun launchInScope(block: suspend CoroutineScope.() -> Unit) {
        viewModelScope.launch { block() }
    }

    private suspend fun runWithErrorHandling(
        tryBlock: suspend CoroutineScope.() -> Unit,
        catchBlock: suspend CoroutineScope.(Throwable) -> Unit,
        finallyBlock: suspend CoroutineScope.() -> Unit,
        rethrowCancellation: Boolean,
    ) {
        // coroutineScope does not return until child coroutines started by tryBlock have finished.
        coroutineScope {
            try {
                tryBlock()
            } catch (throwable: Throwable) {
                if (rethrowCancellation || throwable !is CancellationException) {
                    // setValue must run on the main thread, and viewModelScope dispatches on the
                    // main thread.
                    _errorLiveData.setValue(throwable)
                    catchBlock(throwable)
                } else {
                    FileLogger.e("BaseViewModel", throwable.message)
                }
            } finally {
                finallyBlock()
            }
        }
    }

}
