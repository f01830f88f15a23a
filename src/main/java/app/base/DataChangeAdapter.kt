package app.base

import androidx.recyclerview.widget.RecyclerView

/**
 * An adapter holding a list of data of any type.
 *
 * Subclasses register through [observeChanges] how they are refreshed,
 * which happens whenever a new bean is set.
 */
abstract class DataChangeAdapter(
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<Any?> = ArrayList()

    private var bean: BaseFileBean? = null

    /**
     * Registers [block] to be run when the data changes.
     */
    abstract fun observeChanges(block: () -> Unit)

    fun getBean(): BaseFileBean? {
        return bean
    }

    fun setBean(value: BaseFileBean?) {
        bean = value
        // Each new bean registers notifyDataSetChanged through observeChanges, so the subclass
        // decides when the list is refreshed.
        observeChanges { notifyDataSetChanged() }
    }

    abstract fun resolveId(item: Any, position: Int): Int?
}
