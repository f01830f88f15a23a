package app.base

import androidx.lifecycle.MutableLiveData as v_2

class InitStateModel(val listModel: v_2<Any>) {
    /** The list state under the name the list pages read. */
    val model: v_2<Any>
        get() = listModel

    var initState = false
    val isInitState: Boolean
        get() = initState

    /** Select mode (2) or list mode (1). */
    fun setSelectionMode(selection: Boolean) {
        listModel.value = if (selection) 2 else 1
    }

    fun updateInitState(initState: Boolean) {
        this.initState = initState
    }

    override fun toString(): String {
        // Prints the list value together with the flag, for logging.
        return "(${listModel.value}, $initState)"
    }
}
