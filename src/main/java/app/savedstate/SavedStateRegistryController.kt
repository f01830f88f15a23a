package app.savedstate

import androidx.savedstate.SavedStateRegistryOwner
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistry

class SavedStateRegistryController(
    private val owner: SavedStateRegistryOwner
) {
    val savedStateRegistry: SavedStateRegistry = SavedStateRegistry()
    var isRestored = false

    /**
     * 将此 [SavedStateRegistryController] 连接到其 [SavedStateRegistryOwner]。
     *
     * 注意：此方法只能在 owner 的初始化阶段（[Lifecycle.State.INITIALIZED]）调用。
     */
    fun performAttach() {
        val lifecycle = owner.lifecycle
        // Must run while lifecycle.currentState is INITIALIZED. Calling it later makes check throw
        // IllegalStateException.
        check(lifecycle.currentState == Lifecycle.State.INITIALIZED) {
            "Restarter must be created only during owner's initialization stage"
        }
        lifecycle.addObserver(Recreator(owner))
        savedStateRegistry.performAttach(lifecycle)
        // Set after attaching so performRestore does not attach a second time.
        isRestored = true
    }

    /**
     * 恢复保存的状态。
     *
     * @param savedState 将恢复的状态
     */
    fun performRestore(savedState: Bundle?) {
        if (!isRestored) {
            // Attaches on demand, which only passes the INITIALIZED check if this runs that early.
            performAttach()
        }
        val lifecycle: Lifecycle = owner.lifecycle
        // Restoring is rejected once currentState reaches STARTED or beyond. savedState may be null and is
        // passed through as is.
        check(!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            "performRestore cannot be called when owner is ${lifecycle.currentState}"
        }
        savedStateRegistry.performRestore(savedState)
    }

    /**
     * 保存要恢复的状态的提供程序。
     *
     * @param outBundle 将保存状态的 Bundle。
     */
    fun performSave(outBundle: Bundle) {
        savedStateRegistry.performSave(outBundle)
    }

    companion object {
        /**
         * 为 `owner` 创建 [SavedStateRegistryController]
         */
        @JvmStatic
        fun create(owner: SavedStateRegistryOwner): SavedStateRegistryController {
            return SavedStateRegistryController(owner)
        }
    }
}
