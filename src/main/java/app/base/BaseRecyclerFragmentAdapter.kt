/*
 * Keeps a reference to the RecyclerView this fragment state adapter is attached to, so that
 * subclasses can scroll it to a page while out-of-range positions are ignored.
 */
package app.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.garberex.appcompat.viewpager.adapter.COUIFragmentStateAdapter

abstract class BaseRecyclerFragmentAdapter : COUIFragmentStateAdapter {
    @JvmField
    var mRecyclerView: RecyclerView? = null

    constructor(fragment: Fragment) : super(fragment)

    constructor(fragmentActivity: FragmentActivity) : super(fragmentActivity)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.mRecyclerView = recyclerView
    }

    fun scrollToPositionSafely(index: Int) {
        // Indexes below zero or at or above itemCount return here. With zero items, every index
        // returns. Before attachment, the null view skips the scroll.
        if (index < 0 || index >= itemCount) {
            return
        }
        mRecyclerView?.scrollToPosition(index)
    }
}
