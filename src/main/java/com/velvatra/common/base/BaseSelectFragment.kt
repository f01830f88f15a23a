package com.velvatra.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseSelectionViewModel

/**
 * A picker page with one list: it inflates its layout, then sets up its views, its list and its
 * observers in that order, and loads its data again on each resume.
 */
abstract class BaseSelectFragment<VM : BaseSelectionViewModel?> : Fragment() {

    var mActivity: BaseVMActivity? = null

    abstract fun getLayoutResId(): Int

    abstract fun initView(view: View)

    abstract fun setupRecyclerView(savedInstanceState: Bundle?)

    abstract fun startObserve()

    abstract fun onResumeLoadData()

    abstract fun getRecyclerView(): RecyclerView?

    abstract fun getViewModel(): ViewModel?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutResId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        setupRecyclerView(savedInstanceState)
        startObserve()
    }

    override fun onResume() {
        super.onResume()
        onResumeLoadData()
    }
}
