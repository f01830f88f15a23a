/*
 * Runs RecyclerView item animations in batches. animateRemove, animateAdd, animateMove and
 * animateChange only queue holders and set starting offsets or alpha. runPendingAnimations then
 * starts removals at once, moves and changes after the remove duration, and additions after
 * removals plus the longer of the move and change durations. Each request goes from a pending list
 * to a batch list (a snapshot waiting on a posted runnable) to a running list. isRunning checks
 * all of these lists, and dispatchFinishedWhenDone reports the end once they are empty. Subclasses
 * supply the add and remove animations, and endAnimation or endAnimations can stop and reset an
 * item at any stage.
 */
package app.animation2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

abstract class BaseItemAnimator : SimpleItemAnimator() {

    companion object {}

    /**
     * Filled from a fresh ValueAnimator's interpolator the first time setupAnimator runs. It is
     * used whenever the per-type interpolator for a request is null.
     */
    private var defaultInterpolator: TimeInterpolator? = null
    /**
     * These per-type interpolators are set only through setInterpolatorForType. Null means the
     * default is used.
     */
    private var addInterpolator: TimeInterpolator? = null
    private var removeInterpolator: TimeInterpolator? = null
    private var moveInterpolator: TimeInterpolator? = null
    private var changeInterpolator: TimeInterpolator? = null

    // 待执行动画的item
    private val pendingRemovals = ArrayList<RecyclerView.ViewHolder>()
    private val pendingAdditions = ArrayList<RecyclerView.ViewHolder>()
    private val pendingMoves = ArrayList<MoveInfo>()
    private val pendingChanges = ArrayList<ChangeInfo>()

    // 正在执行动画的item
    private var additionsList = ArrayList<ArrayList<RecyclerView.ViewHolder>>()
    private var movesList = ArrayList<ArrayList<MoveInfo>>()
    private var changesList = ArrayList<ArrayList<ChangeInfo>>()

    // 持有执行动画item的引用
    private var addAnimations = ArrayList<RecyclerView.ViewHolder?>()
    private var moveAnimations = ArrayList<RecyclerView.ViewHolder?>()
    private var removeAnimations = ArrayList<RecyclerView.ViewHolder?>()
    private var changeAnimations = ArrayList<RecyclerView.ViewHolder?>()

    private var delayAdditions = true
    private var delayMoves = true

    /**
     * The type codes are 1 add, 2 remove, 3 move and 4 change, the same codes setupAnimator reads.
     * Any other value is ignored without error.
     */
    fun setInterpolatorForType(interpolator: TimeInterpolator, type: Int) {
        when (type) {
            1 -> addInterpolator = interpolator
            2 -> removeInterpolator = interpolator
            3 -> moveInterpolator = interpolator
            4 -> changeInterpolator = interpolator
        }
    }

    // 设置动画执行时的插值器
    fun setupAnimator(holder: RecyclerView.ViewHolder?, type: Int) {
        // 设置默认插值器
        if (defaultInterpolator == null) {
            // Built lazily here, so defaultInterpolator is null until the first animate call.
            defaultInterpolator = ValueAnimator().interpolator
        }

        // An unknown type code or an unset interpolator falls back to the default. For example,
        // type 3 with moveInterpolator still null uses defaultInterpolator.
        holder?.itemView?.animate()?.setInterpolator(when (type) {
            1 -> addInterpolator
            2 -> removeInterpolator
            3 -> moveInterpolator
            4 -> changeInterpolator
            else -> null
        } ?: defaultInterpolator)

        // Cancels whatever this holder is doing and removes it from every pending, batch and
        // running list. A holder that is requested again therefore starts fresh instead of being
        // animated twice.
        if (holder != null) {
            endAnimation(holder)
        }
    }

    override fun runPendingAnimations() {
        // All four flags are read before any scheduling, because the schedule calls clear the
        // pending lists and the flags decide the delays.
        val removalsPending = !pendingRemovals.isEmpty()
        val movesPending = !pendingMoves.isEmpty()
        val changesPending = !pendingChanges.isEmpty()
        val additionsPending = !pendingAdditions.isEmpty()
        if (removalsPending || movesPending || additionsPending || changesPending) {
            // Removals start immediately with no delay, and their list is cleared once they have
            // started.
            for (holder in pendingRemovals) {
                animateRemoveImpl(holder)
            }
            pendingRemovals.clear()

            if (movesPending) {
                // Moves wait for removeDuration only when removals were started in this same pass.
                scheduleMoves(removalsPending)
            }

            if (changesPending) {
                scheduleChanges(removalsPending)
            }

            if (additionsPending) {
                // Additions wait for every other kind that was present, so they need all three
                // flags.
                scheduleAdditions(removalsPending, movesPending, changesPending)
            }
        }
    }

    /**
     * animateMove has already shifted the view back by minus delta, so animating translation to 0
     * slides it from its old spot into its new layout position.
     */
    open fun animateMoveImpl(holder: RecyclerView.ViewHolder?, fromX: Int, fromY: Int, toX: Int, toY: Int) {
        val itemView = holder?.itemView
        val deltaX = toX - fromX
        val deltaY = toY - fromY
        if (deltaX != 0) {
            itemView?.animate()?.translationX(0f)
        }
        if (deltaY != 0) {
            itemView?.animate()?.translationY(0f)
        }

        val f = itemView?.animate()
        // The holder is recorded before start, so isRunning stays true while the animation plays.
        moveAnimations.add(holder)
        val d = itemView
        f?.setDuration(moveDuration)?.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animator: Animator) {
                dispatchMoveStarting(holder)
            }

            override fun onAnimationEnd(animator: Animator) {
                // Clears the listener because the view's ViewPropertyAnimator is shared and reused
                // by later animations. The holder is then dropped and the whole run is checked for
                // completion.
                f.setListener(null)
                dispatchMoveFinished(holder)
                moveAnimations.remove(holder)
                dispatchFinishedWhenDone()
            }

            // Snaps the view into place when cancelled. An Animator cancel also delivers
            // onAnimationEnd, which does the bookkeeping.
            override fun onAnimationCancel(animator: Animator) {
                if (deltaX != 0) {
                    d?.translationX = 0f
                }
                if (deltaY != 0) {
                    d?.translationY = 0f
                }
            }
        })?.start()
    }

    /**
     * With this flag off, additions are still posted through postAddDelayed, only with a delay of
     * 0.
     */
    fun disableDelayAdditions() {
        delayAdditions = false
    }

    /**
     * With this flag off, moves after removals are still posted, only with a delay of 0.
     */
    fun disableDelayMoves() {
        delayMoves = false
    }

    /**
     * Open so subclasses can change how a delayed change batch is posted.
     * ViewCompat.postOnAnimationDelayed runs the runnable on an animation frame after the delay.
     */
    open fun postChangeDelayed(itemView: View, runnable: Runnable, delay: Long){
        ViewCompat.postOnAnimationDelayed(itemView, runnable, delay)
    }

    /**
     * Always returns true, so RecyclerView will call runPendingAnimations. A null holder queues
     * nothing.
     */
    override fun animateRemove(holder: RecyclerView.ViewHolder?): Boolean {
        setupAnimator(holder, 2)
        if (holder!=null) {
            pendingRemovals.add(holder)
        }
        return true
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder?): Boolean {
        setupAnimator(holder, 1)
        if (holder!=null) {
            // Hides the item until animateAddImpl runs, which may be after a delay.
            holder.itemView.alpha = 0f
            pendingAdditions.add(holder)
        }
        return true
    }

    override fun animateMove(holder: RecyclerView.ViewHolder?, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        val view = holder?.itemView
        // 起点加上当前的位移
        val startX = fromX + (view?.translationX?.toInt() ?: 0)
        // The start point is computed before setupAnimator. Its endAnimation can cancel a running
        // move, whose cancel handler resets the translation.
        val startY = fromY + (view?.translationY?.toInt() ?: 0)
        setupAnimator(holder, 3)
        val deltaX = toX - startX
        val deltaY = toY - startY
        // No distance to travel, so the move is reported finished at once and false tells
        // RecyclerView nothing was queued.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder)
            return false
        }
        if (deltaX != 0) {
            // Example: fromY is 100 and the current translationY is 20, so startY is 120. With toY
            // at 200, deltaY is 80 and translationY becomes -80, which keeps the view drawn at 120
            // after layout puts it at 200.
            view?.translationX = -deltaX.toFloat()
        }
        if (deltaY != 0) {
            view?.translationY = -deltaY.toFloat()
        }
        pendingMoves.add(MoveInfo(holder, startX, startY, toX, toY))
        return true
    }

    override fun animateChange(oldHolder: RecyclerView.ViewHolder?, newHolder: RecyclerView.ViewHolder?, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        if (oldHolder == newHolder) {
            // When the holder is unchanged, the change is handled as a plain move.
            return animateMove(oldHolder, fromX, fromY, toX, toY)
        }

        var x = 0f
        var y = 0f
        var alpha = 0f

        if (oldHolder != null) {
            // The current translation and alpha are read before setupAnimator ends the old
            // holder's animation, and they are written back afterwards so the view does not jump.
            x = oldHolder.itemView.translationX
            y = oldHolder.itemView.translationY
            alpha = oldHolder.itemView.alpha
            setupAnimator(oldHolder, 4)
            // Example: fromX is 0, toX is 100 and x is 10, so deltaX is 90 and the new view starts
            // at translationX -90, over the old view.
            val deltaX = (toX - fromX - x).toInt()
            val deltaY = (toY - fromY - y).toInt()
            val itemView = oldHolder.itemView
            itemView.translationX = x
            itemView.translationY = y
            itemView.alpha = alpha

            // The new view starts transparent and fades in during animateChangeImpl. If oldHolder
            // is null, newHolder is queued without this setup.
            if (newHolder != null) {
                setupAnimator(newHolder, 4)
                val itemView = newHolder.itemView
                itemView.translationX = -deltaX.toFloat()
                itemView.translationY = -deltaY.toFloat()
                itemView.alpha = 0f
            }
        }

        // The request is queued even when both holders are null.
        pendingChanges.add(ChangeInfo(oldHolder, newHolder, fromX, fromY, toX, toY))
        return true
    }

    override fun endAnimation(item: RecyclerView.ViewHolder) {
        val itemView = item.itemView
        // Cancelling here lets any running listener reset the view and remove the holder from the
        // running lists.
        itemView.animate().cancel()
        clearHolderAnimations(item, itemView)
        removeAnimations.remove(item)
        addAnimations.remove(item)
        changeAnimations.remove(item)
        moveAnimations.remove(item)
        dispatchFinishedWhenDone()
    }

    /**
     * Works in three steps. Requests that never started get their finish callbacks first, then the
     * waiting batches are emptied, then running animations are cancelled.
     */
    override fun endAnimations() {
        val pendingCount = pendingMoves.size
        // 清除待执行动画所有属性，调用回调方法并清空集合
        for (i in pendingCount - 1 downTo 0) {
            val moveInfo = pendingMoves[i]
            val holder = moveInfo.holder
            // Removes the offset set in animateMove, since this move will never run.
            holder?.itemView?.translationY = 0f
            holder?.itemView?.translationX = 0f
            dispatchMoveFinished(moveInfo.holder)
            pendingMoves.removeAt(i)
        }

        for (i in pendingRemovals.size - 1 downTo 0) {
            val item = pendingRemovals[i]
            // Pending removals only get their finish callback here, and their views are not reset.
            dispatchRemoveFinished(item)
            pendingRemovals.removeAt(i)
        }

        for (i in pendingAdditions.size - 1 downTo 0) {
            val item = pendingAdditions[i]
            val view = item.itemView
            // Restores the alpha 0 set by animateAdd, along with the other view properties.
            resetView(view)
            dispatchAddFinished(item)
            pendingAdditions.removeAt(i)
        }

        for (i in pendingChanges.size - 1 downTo 0) {
            val changInfo = pendingChanges[i]
            clearChangeInfo(changInfo)
        }
        pendingChanges.clear()
        // With no batch or running work left, there is nothing more to cancel.
        if (!isRunning()) {
            return
        }

        // 清除即将执行和正在执行动画相关集合
        endMoveBatches(movesList.size)

        endAdditionBatches(additionsList.size)

        endChangeBatches(changesList.size)

        // 清除动画集合
        cancelAnimations(removeAnimations)
        cancelAnimations(moveAnimations)
        cancelAnimations(addAnimations)
        cancelAnimations(changeAnimations)

        // Reported here in any case, since cancelling may leave no listener to report it.
        dispatchAnimationsFinished()
    }

    /**
     * listCount is taken before the loop. The outer list shrinks whenever an inner batch empties,
     * and the loop runs from the end so the indices still to visit stay valid.
     */
    fun endChangeBatches(listCount: Int) {
        for (i in listCount - 1 downTo 0) {
            val m = changesList[i]
            for (j in m.size - 1 downTo 0) {
                val changeInfo = m[j]
                clearChangeInfo(changeInfo)
                m.removeAt(j)
                if (m.isEmpty()) {
                    changesList.remove(m)
                }
            }
        }
    }

    fun endAdditionBatches(listCount: Int) {
        for (i in listCount - 1 downTo 0) {
            val addList = additionsList[i]
            for (j in addList.size - 1 downTo 0) {
                val addHolder = addList[j]
                val addView = addHolder.itemView
                // Only alpha is restored here, unlike resetView, because a waiting addition has
                // had only its alpha changed.
                addView.alpha = 1f
                dispatchAddFinished(addHolder)
                addList.removeAt(j)
                if (addList.isEmpty()) {
                    additionsList.remove(addList)
                }
            }
        }
    }

    fun endMoveBatches(listCount: Int) {
        for (i in listCount - 1 downTo 0) {
            val m = movesList[i]
            for (j in m.size - 1 downTo 0) {
                val moveInfo = m[j]
                val item = moveInfo.holder
                // Removes the offset set in animateMove before the finish callback.
                item?.itemView?.translationY = 0f
                item?.itemView?.translationX = 0f
                dispatchMoveFinished(moveInfo.holder)
                m.removeAt(j)
                if (m.isEmpty()) {
                    movesList.remove(m)
                }
            }
        }
    }

    override fun isRunning(): Boolean {
        // Checks all eleven tracking lists, so work that is queued, posted or running all counts
        // as running.
        return pendingAdditions.isNotEmpty() || pendingChanges.isNotEmpty() || pendingMoves.isNotEmpty() || pendingRemovals.isNotEmpty() || moveAnimations.isNotEmpty() || removeAnimations.isNotEmpty() || addAnimations.isNotEmpty() || changeAnimations.isNotEmpty() || movesList.isNotEmpty() || additionsList.isNotEmpty() || changesList.isNotEmpty()
    }

    fun scheduleAdditions(hasRemovals: Boolean, hasMoves: Boolean, hasChanges: Boolean) {
        // Takes a snapshot so later animateAdd calls fill a fresh pending list while this batch
        // waits.
        val additions = ArrayList<RecyclerView.ViewHolder>()
        additions.addAll(pendingAdditions)
        additionsList.add(additions)
        pendingAdditions.clear()

        val runnable = Runnable {
            for (holder in additions) {
                animateAddImpl(holder)
            }
            additions.clear()
            additionsList.remove(additions)
        }

        if (hasRemovals || hasMoves || hasChanges) {
            val removeDuration = if (hasRemovals) this.removeDuration else 0L
            val moveDuration = if (hasMoves) this.moveDuration else 0L
            val changeDuration = if (hasChanges) this.changeDuration else 0L
            // Example: removals 120 ms, moves 250 ms and changes 200 ms give 120 + 250 = 370 ms.
            // With no removals the delay is just the longer of the other two.
            val totalDelay = removeDuration + Math.max(moveDuration, changeDuration)
            // The list is never empty here, because this is called only when additions were
            // pending. The first item's view is used to post the runnable.
            val view = additions[0].itemView
            postAddDelayed(view, runnable, if (delayAdditions) totalDelay else 0)
        } else {
            // With nothing else in this pass, additions start at once.
            runnable.run()
        }
    }

    fun scheduleChanges(hasRemovals: Boolean) {
        val changes = ArrayList<ChangeInfo>()
        changes.addAll(pendingChanges)
        changesList.add(changes)
        pendingChanges.clear()

        val runnable = Runnable {
            for (change in changes) {
                animateChangeImpl(change)
            }
            changes.clear()
            changesList.remove(changes)
        }

        if (hasRemovals) {
            // The list is never empty here, because this is called only when changes were pending.
            val view = changes[0].oldHolder?.itemView
            if (view != null) {
                // Changes always wait the full remove duration after removals. There is no flag to
                // turn this delay off.
                postChangeDelayed(view, runnable, removeDuration)
            }
        } else {
            runnable.run()
        }
    }

    /**
     * Open so subclasses can change how a delayed add batch is posted.
     */
    open fun postAddDelayed(view: View, runnable: Runnable, delay: Long) {
        ViewCompat.postOnAnimationDelayed(view, runnable, delay)
    }

    /**
     * Open so subclasses can change how a delayed move batch is posted.
     */
    open fun postMoveDelayed(view: View, runnable: Runnable, delay: Long) {
        ViewCompat.postOnAnimationDelayed(view, runnable, delay)
    }

    fun scheduleMoves(hasRemovals: Boolean) {
        val moves = ArrayList<MoveInfo>()
        moves.addAll(pendingMoves)
        movesList.add(moves)
        pendingMoves.clear()

        // The runnable clears its own snapshot and removes it from movesList once the animations
        // have started.
        val runnable = Runnable {
            for (move in moves) {
                animateMoveImpl(move.holder, move.fromX, move.fromY, move.toX, move.toY)
            }
            moves.clear()
            movesList.remove(moves)
        }
        if (hasRemovals) {
            val view = moves[0].holder?.itemView
            if (view != null) {
                // The moves are posted on the first move's view and wait for removeDuration unless
                // disableDelayMoves was called.
                postMoveDelayed(view, runnable, if (delayMoves) removeDuration else 0L)
            }
        } else {
            runnable.run()
        }
    }

    /**
     * Called after each animation ends and after each endAnimation, so completion is reported as
     * soon as the last list empties.
     */
    fun dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished()
        }
    }

    // 执行移除动画
    abstract fun animateRemoveImpl(holder: RecyclerView.ViewHolder)

    // 执行添加动画
    abstract fun animateAddImpl(holder: RecyclerView.ViewHolder)

    /**
     * The old view slides by the layout delta while fading to 0. The new view slides from its
     * offset back to 0 while fading to 1. Both holders stay in changeAnimations until their own
     * animation ends.
     */
    open fun animateChangeImpl(changeInfo: ChangeInfo) {
        val oldItemView = changeInfo.oldHolder?.itemView
        val newItemView = changeInfo.newHolder?.itemView
        if (oldItemView != null) {
            val oldAnimation = oldItemView.animate().setDuration(changeDuration)
            changeAnimations.add(changeInfo.oldHolder)
            // Example: fromX 0 and toX 100 move the old view 100 px right as it fades out.
            oldAnimation.translationX(changeInfo.toX.toFloat() - changeInfo.fromX)
            oldAnimation.translationY(changeInfo.toY.toFloat() - changeInfo.fromY)
            val d = oldItemView
            oldAnimation.alpha(0f).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animator: Animator) {
                    dispatchChangeStarting(changeInfo.oldHolder, true)
                }

                override fun onAnimationEnd(animator: Animator) {
                    oldAnimation.setListener(null)
                    // Restores the old view so it can be reused, since it ends invisible and
                    // shifted.
                    d.alpha = 1f
                    d.translationX = 0f
                    d.translationY = 0f
                    dispatchChangeFinished(changeInfo.oldHolder, true)
                    changeAnimations.remove(changeInfo.oldHolder)
                    dispatchFinishedWhenDone()
                }
            }).start()
        }

        if (newItemView != null) {
            val newAnimation = newItemView.animate()
            changeAnimations.add(changeInfo.newHolder)
            val d = newItemView
            // Animates the new view back from the offset and alpha 0 set in animateChange.
            newAnimation.translationX(0f).translationY(0f).setDuration(
                changeDuration).alpha(1f).setListener(object : AnimatorListenerAdapter() {

                override fun onAnimationStart(animator: Animator) {
                    dispatchChangeStarting(changeInfo.newHolder, false)
                }

                override fun onAnimationEnd(animator: Animator) {
                    newAnimation.setListener(null)
                    d.alpha = 1f
                    d.translationX = 0f
                    d.translationY = 0f
                    dispatchChangeFinished(changeInfo.newHolder, false)
                    changeAnimations.remove(changeInfo.newHolder)
                    dispatchFinishedWhenDone()
                }
            }).start()
        }
    }

    /**
     * Returns a view to its plain state so a reused holder shows no leftover effects. The pivot
     * goes to the centre of its measured size.
     */
    fun resetView(item: View) {
        item.alpha = 1f
        item.scaleX = 1f
        item.scaleY = 1f
        item.translationX = 0f
        item.translationY = 0f
        item.rotation = 0f
        item.rotationX = 0f
        item.rotationY = 0f
        item.pivotX = item.measuredWidth / 2f
        item.pivotY = item.measuredHeight / 2f

        val animate = item.animate()
        // Clears the interpolator and start delay left from the last animation on this view's
        // shared animator.
        animate.setInterpolator(null)
        animate.startDelay = 0L
    }

    fun clearChangeInfo(changeInfo: ChangeInfo) {
        // Each non-null holder is detached in turn and reported finished.
        changeInfo.oldHolder?.let { clearChangeHolder(changeInfo, it) }
        changeInfo.newHolder?.let { clearChangeHolder(changeInfo, it) }
    }

    /**
     * newHolder is checked first. It returns false if the holder belongs to neither side, and true
     * after it detaches the holder, restores alpha and translation, and reports the change
     * finished.
     */
    fun clearChangeHolder(changeInfo: ChangeInfo, holder: RecyclerView.ViewHolder): Boolean {
        var isOldView = false
        when {
            changeInfo.newHolder === holder -> changeInfo.newHolder = null
            changeInfo.oldHolder === holder -> {
                changeInfo.oldHolder = null
                isOldView = true
            }
            else -> return false
        }

        val view = holder.itemView
        view.alpha = 1f
        view.translationX = 0f
        view.translationY = 0f
        dispatchChangeFinished(holder, isOldView)

        return true
    }

    /**
     * A ChangeInfo is removed only when this holder was part of it and both sides are now
     * detached.
     */
    private fun dropFinishedChanges(changes: MutableList<ChangeInfo>, orderHolder: RecyclerView.ViewHolder) {
        for (i in changes.size - 1 downTo 0) {
            val first = changes[i]
            val b = clearChangeHolder(first, orderHolder)
            if (b && first.oldHolder == null && first.newHolder == null) {
                changes.remove(first)
            }
        }
    }

    /**
     * Searches every stage for this holder: pending moves, changes, removals and additions, then
     * the change, move and addition batches. It resets and reports each match.
     */
    fun clearHolderAnimations(holder: RecyclerView.ViewHolder, holderView: View) {
        for (i in pendingMoves.size - 1 downTo 0) {
            val moveInfo = pendingMoves[i]
            if (moveInfo.holder === holder) {
                holderView.translationY = 0f
                holderView.translationX = 0f
                dispatchMoveFinished(holder)
                pendingMoves.removeAt(i)
            }
        }

        dropFinishedChanges(pendingChanges, holder)
        if (pendingRemovals.remove(holder)) {
            resetView(holderView)
            dispatchRemoveFinished(holder)
        }

        if (pendingAdditions.remove(holder)) {
            resetView(holderView)
            dispatchAddFinished(holder)
        }

        for (i in changesList.size - 1 downTo 0) {
            val change = changesList[i]
            dropFinishedChanges(change, holder)
            if (change.isEmpty()) {
                changesList.removeAt(i)
            }
        }

        for (i in movesList.size - 1 downTo 0) {
            val moves = movesList[i]
            for (j in moves.size - 1 downTo 0) {
                val moveInfo = moves[j]
                if (moveInfo.holder === holder) {
                    holderView.translationY = 0f
                    holderView.translationX = 0f
                    dispatchMoveFinished(holder)
                    moves.removeAt(j)
                    if (moves.isEmpty()) {
                        movesList.removeAt(i)
                    }
                    // Stops scanning this batch after the first match. The batch may already have
                    // been removed from movesList, so going on would read a list that is no longer
                    // tracked.
                    break
                }
            }
        }

        for (i in additionsList.size - 1 downTo 0) {
            val additions = additionsList[i]
            // A holder removed from a waiting addition batch is reset fully, because animateAdd
            // left it at alpha 0.
            if (additions.remove(holder)) {
                resetView(holderView)
                dispatchAddFinished(holder)
                if (additions.isEmpty()) {
                    additionsList.removeAt(i)
                }
            }
        }
    }

    fun cancelAnimations(holders: List<RecyclerView.ViewHolder?>) {
        // Runs from the end so the index stays valid when a cancel listener removes the current
        // holder from this same list.
        for (i in holders.size - 1 downTo 0) {
            val holder = holders[i]
            holder?.itemView?.animate()?.cancel()
        }
    }

    /**
     * Holds one queued move with its adjusted start point. As a data class, it compares by all
     * five values.
     */
    data class MoveInfo(val holder: RecyclerView.ViewHolder?, val fromX: Int, val fromY: Int, val toX: Int, val toY: Int)

    /**
     * The holders are mutable so clearChangeHolder can detach each side on its own. The
     * coordinates are set only by the secondary constructor.
     */
    class ChangeInfo(var oldHolder: RecyclerView.ViewHolder?, var newHolder: RecyclerView.ViewHolder?) {

        var fromX: Int = 0

        var fromY: Int = 0

        var toX: Int = 0

        var toY: Int = 0

        /**
         * Equality compares only the two holders and ignores the coordinates.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is ChangeInfo) {
                return false
            }
            if (this.oldHolder != other.oldHolder) {
                return false
            } else if (this.newHolder != other.newHolder) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            var result = oldHolder?.hashCode() ?: 0
            // Combines the two holder hashes with the usual 31 multiplier. The value changes once
            // a holder is set to null.
            result = 31 * result + (if (newHolder != null) newHolder!!.hashCode() else 0)
            return result
        }

        /**
         * Secondary constructor that also carries the start and end positions of the change
         */
        constructor(oldHolder: RecyclerView.ViewHolder?, newHolder: RecyclerView.ViewHolder?, fromX: Int, fromY: Int, toX: Int, toY: Int) : this(oldHolder, newHolder) {
            this.fromX = fromX
            this.fromY = fromY
            this.toX = toX
            this.toY = toY
        }

        override fun toString(): String {
            // Lists both holders and all four coordinates.
            return "ChangeInfo{" + "oldHolder=" + oldHolder + ", newHolder=" + newHolder + ", fromX=" + fromX + ", fromY=" + fromY + ", toX=" + toX + ", toY=" + toY + '}'
        }
    }
}
