package app.base

/**
 * The selected list and key map references are fixed, but their contents can change. The keyword
 * is empty by default.
 */
open class FileListModel(
    var fileList: List<Any?>,
    var stateModel: InitStateModel,
    val selectedList: ArrayList<Int>,
    open val keyMap: Map<out Any?, Any?>,
    val keyWord: String = ""
) {
    /**
     * The selected keys and the list state under the names the selection code reads.
     */
    val selectedItems: ArrayList<Int>
        get() = selectedList

    val modelState: InitStateModel
        get() = stateModel
}
