package com.oplus.filemanager.picker.category

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.oplus.filemanager.R
import com.oplus.filemanager.main.ui.category.PickerCategoryViewModel
import com.oplus.filemanager.main.utils.ClassBeanUtil
import com.oplus.filemanager.picker.PickerActivity
import com.oplus.filemanager.picker.PickerBaseFragment
import filemanager.category.CategoryItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The picker's first page: the phone storage entry, which opens the folder browser at the storage
 * root, the file categories, each opening its picker page, and below them the sources (source
 * apps' folders), each opening its files in the picker.
 */
class PickerCategoryFragment : PickerBaseFragment() {
    var pickerViewModel: PickerCategoryViewModel? = null
    val mainCategoryPresenter by lazy { CategoryFactory() }
    private var recyclerView: RecyclerView? = null
    private val adapter = CategoryAdapter(::openCategory)
    private val sourceAdapter = CategoryAdapter { item -> activity?.let { pickerViewModel?.onPickerSupperItemClick(it, item) } }

    companion object {
        fun getPickerViewModel(fragment: PickerCategoryFragment): PickerCategoryViewModel? = fragment.pickerViewModel

        fun openShortcutFolderStatic(fragment: PickerCategoryFragment, name: String, path: String, id: Int) {
            val activity = fragment.activity as? PickerActivity ?: return
            val bundle = Bundle().apply {
                putString("CurrentDir", path)
                putString("P_TITLE", name)
            }
            activity.startFragment(activity, id, bundle)
        }
    }

    override fun getLayoutResId(): Int = R.layout.picker_category_fragment

    override fun initView(view: View) {
        pickerViewModel = ViewModelProvider(this)[PickerCategoryViewModel::class.java]
        view.findViewById<View>(R.id.picker_phone_storage)?.setOnClickListener {
            (activity as? PickerActivity)?.openDirectory(Environment.getExternalStorageDirectory().absolutePath)
        }
        recyclerView = view.findViewById<RecyclerView>(R.id.picker_category_list)?.also {
            it.layoutManager = SafeLinearLayoutManager(view.context)
            it.adapter = ConcatAdapter(adapter, sourceAdapter)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        if (checkParentPermission(false)) {
            onResumeLoadData()
        }
    }

    override fun startObserve() {
        pickerViewModel?.categoryItems?.observe(viewLifecycleOwner) { items ->
            adapter.items = items?.filter { it.visible } ?: emptyList()
            adapter.notifyDataSetChanged()
        }
        pickerViewModel?.getSuperAppData()?.observe(viewLifecycleOwner) { items ->
            sourceAdapter.items = items
            sourceAdapter.notifyDataSetChanged()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            UiStateLifecycleBlock(this@PickerCategoryFragment, Lifecycle.State.STARTED, this@PickerCategoryFragment).invoke()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            ReloadLifecycleBlock(this@PickerCategoryFragment, Lifecycle.State.STARTED, this@PickerCategoryFragment).invoke()
        }
    }

    /** The categories with their counts, the storage cards and the sources. */
    override fun onResumeLoadData() {
        val viewModel = pickerViewModel ?: return
        viewModel.categoryItems.value = ClassBeanUtil.getFilteredCategoryItems()
        viewModel.loadMainCategoryItem(checkParentPermission(false))
        viewModel.fetchStorageInfo(false)
        viewModel.loadSuperAppItems(Dispatchers.IO, false, true)
    }

    override fun getRecyclerView(): RecyclerView? = recyclerView

    override fun getViewModel(): ViewModel? = pickerViewModel

    override fun pressBack(): Boolean = false

    private fun openCategory(item: CategoryItem) {
        val activity = activity as? PickerActivity ?: return
        val type = item.type ?: return
        activity.startFragment(activity, type, Bundle().apply { putString("TITLE", item.name) })
    }

    private class CategoryAdapter(private val open: (CategoryItem) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var items: List<CategoryItem> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.picker_category_storage, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            holder.itemView.findViewById<TextView>(R.id.picker_category_name)?.text = item.name
            holder.itemView.setOnClickListener { open(item) }
        }
    }
}
