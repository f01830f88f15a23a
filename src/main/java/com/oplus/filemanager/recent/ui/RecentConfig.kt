/*
 * Runs the add, remove, move and change animations for a RecyclerView as a custom item animator.
 * The animate* overrides only queue a holder and set its starting offset or alpha, after
 * resetAnimation has ended any earlier work on it. runPendingAnimations then moves each pending
 * list into a batch and starts its *Impl calls either at once or after a delay. Removals start
 * first, moves start halfway through the remove duration, changes start after it, and additions
 * start last. Each holder sits in a running list while its view animates; the end listeners remove
 * it and call dispatchIfIdle, and endAnimation and endAnimations force all of these stages to
 * finish.
 */
package com.oplus.filemanager.recent.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.view.animation.PathInterpolator
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

/**
 * The animators built here all come from view.animate(), so cancelling a holder's view animator
 * stops every stage that holder is in.
 */
class RecentConfig : SimpleItemAnimator() {
    /**
     * When true, endAnimation throws if a holder is still in one of the running lists after its
     * view animation was cancelled. The cancel is expected to have triggered the end listener,
     * which removes it.
     */
    public var debugChecks = false
    /**
     * Created on first use from a fresh ValueAnimator, then reused by resetAnimation for every
     * holder.
     */
    private var interpolator: TimeInterpolator? = null

    /**
     * Batches taken from the pending lists that are waiting in posted runnables. They let
     * endAnimation and endAnimations still find holders whose delayed animation has not started
     * yet.
     */
    private val additionsLists: ArrayList<java.util.ArrayList<RecyclerView.ViewHolder>> =
        ArrayList()
    private val movesLists: ArrayList<java.util.ArrayList<MoveInfo>> = ArrayList()
    private val changesLists: ArrayList<java.util.ArrayList<ChangeInfo>> = ArrayList()
    /**
     * Holders whose view animation has started and not yet ended; each end listener removes its
     * holder.
     */
    private val addAnimations: ArrayList<RecyclerView.ViewHolder> = ArrayList()
    private val moveAnimations: ArrayList<RecyclerView.ViewHolder> = ArrayList()
    private val removeAnimations: ArrayList<RecyclerView.ViewHolder> = ArrayList()
    private val changeAnimations: ArrayList<RecyclerView.ViewHolder> = ArrayList()

    /**
     * Holders queued by the animate* overrides. They stay here until runPendingAnimations moves
     * them into batches.
     */
    private val pendingRemovals: ArrayList<RecyclerView.ViewHolder> = ArrayList()
    private val pendingAdditions: ArrayList<RecyclerView.ViewHolder> = ArrayList()
    private val pendingMoves: ArrayList<MoveInfo> = ArrayList()
    private val pendingChanges: ArrayList<ChangeInfo> = ArrayList()

    /**
     * Alpha starts at 0 so the view stays hidden until animateAddImpl fades it in.
     */
    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        resetAnimation(holder)
        holder.itemView.setAlpha(0.0f)
        pendingAdditions.add(holder)
        return true
    }

    /**
     * One change pairs the holder being replaced with the holder replacing it. The coordinates are
     * the layout positions passed to animateChange.
     */
    class ChangeInfo(
        oldHolder: RecyclerView.ViewHolder,
        newHolder: RecyclerView.ViewHolder
    ) {
        val oldHolder: RecyclerView.ViewHolder
        val newHolder: RecyclerView.ViewHolder


        /**
         * These stay 0 when the two-argument constructor is used; animateChange always uses the
         * six-argument one.
         */
        var fromX = 0
        var fromY = 0
        var toX = 0
        var toY = 0

        constructor(
            oldHolder: RecyclerView.ViewHolder, newHolder: RecyclerView.ViewHolder,
            fromX: Int, fromY: Int, toX: Int, toY: Int
        ) : this(oldHolder, newHolder) {
            this.fromX = fromX
            this.fromY = fromY
            this.toX = toX
            this.toY = toY
        }

        override fun toString(): String {
            return "ChangeInfo{" +
                    "mOldHolder=" + oldHolder +
                    ", mNewHolder=" + newHolder +
                    ", mFromX=" + fromX +
                    ", mFromY=" + fromY +
                    ", mToX=" + toX +
                    ", mToY=" + toY +
                    '}'
        }

        init {
            this.oldHolder = oldHolder
            this.newHolder = newHolder
        }
    }

    /**
     * fromX and fromY are the visible start, meaning the layout position plus any translation left
     * over from an earlier animation.
     */
    class MoveInfo(
        holder: RecyclerView.ViewHolder,
        fromX: Int,
        fromY: Int,
        toX: Int,
        toY: Int
    ) {
        val holder: RecyclerView.ViewHolder
        val fromX: Int
        val fromY: Int
        val toX: Int
        val toY: Int

        init {
            this.holder = holder
            this.fromX = fromX
            this.fromY = fromY
            this.toX = toX
            this.toY = toY
        }
    }

    /**
     * When the same holder is passed as old and new, the change is handled as a plain move.
     */
    override fun animateChange(
        oldHolder: RecyclerView.ViewHolder, newHolder: RecyclerView.ViewHolder?,
        fromLeft: Int, fromTop: Int, toLeft: Int, toTop: Int
    ): Boolean {
        if (oldHolder === newHolder) {
            return animateMove(oldHolder, fromLeft, fromTop, toLeft, toTop)
        }
        // These are read before resetAnimation because endAnimation sets translation to 0 and
        // alpha to 1. They are written back afterwards so the old view keeps its current look.
        val prevTranslationX = oldHolder.itemView.translationX
        val prevTranslationY = oldHolder.itemView.translationY
        val prevAlpha = oldHolder.itemView.alpha
        resetAnimation(oldHolder)
        // The leftover translation is subtracted so the offset is measured from where the view is
        // drawn. For example, fromLeft 0, toLeft 100 and translationX 20 give deltaX 80.
        val deltaX = (toLeft - fromLeft - prevTranslationX).toInt()
        val deltaY = (toTop - fromTop - prevTranslationY).toInt()
        oldHolder.itemView.setTranslationX(prevTranslationX)
        oldHolder.itemView.setTranslationY(prevTranslationY)
        oldHolder.itemView.setAlpha(prevAlpha)
        // With no new holder, nothing is queued and the old view is left as restored above.
        if (newHolder != null) {
            resetAnimation(newHolder)
            // The new view is shifted back by the delta and hidden, so that animateChangeImpl can
            // slide it to 0 and fade it in.
            newHolder.itemView.setTranslationX(-deltaX.toFloat())
            newHolder.itemView.setTranslationY(-deltaY.toFloat())
            newHolder.itemView.setAlpha(0.0f)
            pendingChanges.add(ChangeInfo(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop))
        }
        return true
    }

    /**
     * Returns true only when a move was queued and needs a runPendingAnimations pass.
     */
    override fun animateMove(
        holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int,
        toX: Int, toY: Int
    ): Boolean {
        val view = holder.itemView
        // The current translation is added so an interrupted move continues from where the view is
        // drawn. For example, fromX 0, translationX 30 and toX 100 give startX 30 and deltaX 70.
        val startX = fromX + holder.itemView.translationX.toInt()
        val startY = fromY + holder.itemView.translationY.toInt()
        resetAnimation(holder)
        val deltaX = toX - startX
        val deltaY = toY - startY
        // With no distance to cover, the move is reported finished at once and nothing is queued.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder)
            return false
        }
        if (deltaX != 0) {
            // The negative offset keeps the view at its old spot after layout; animateMoveImpl
            // then animates translation back to 0.
            view.setTranslationX(-deltaX.toFloat())
        }
        if (deltaY != 0) {
            view.setTranslationY(-deltaY.toFloat())
        }
        pendingMoves.add(MoveInfo(holder, startX, startY, toX, toY))
        return true
    }

    /**
     * The view is left unchanged here; animateRemoveImpl does the fade-out later.
     */
    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        resetAnimation(holder)
        pendingRemovals.add(holder)
        return true
    }


    /**
     * The holder joins addAnimations before start, so isRunning stays true until onAnimationEnd
     * removes it.
     */
    public fun animateAddImpl(holder: RecyclerView.ViewHolder) {
        val view = holder.itemView
        val animation = view.animate()
        addAnimations.add(holder)

        // The duration is addDuration, which runPendingAnimations sets to 0 before each pass.
        animation
            .alpha(1.0f)
            .setInterpolator( PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f))
            .setDuration(addDuration)
            .setListener( object : AnimatorListenerAdapter() {

                // A cancel still makes the view fully visible. The end callback that runs after a
                // cancel then reports the add finished.
                override fun onAnimationCancel(animator: Animator) {
                    view.setAlpha(1.0f)
                }

                override fun onAnimationEnd(animator: Animator) {
                    // The listener is cleared because the same view animator is reused by later
                    // animations on this view.
                    animation.setListener(null)
                    dispatchAddFinished(holder)
                    addAnimations.remove(holder)
                    dispatchIfIdle()
                }

                override fun onAnimationStart(animator: Animator) {
                    dispatchAddStarting(holder)
                }
            } )
            .start()
    }

    /**
     * Two animations run at the same time: the old view slides by the layout delta and fades out,
     * while the new view slides from its offset back to 0 and fades in. Each holder is tracked
     * separately in changeAnimations.
     */
    public fun animateChangeImpl(changeInfo: ChangeInfo) {
        val holder = changeInfo.oldHolder
        val view = holder.itemView
        val newHolder = changeInfo.newHolder
        val newView = newHolder.itemView
        val oldViewAnim = view.animate().setDuration(changeDuration)
        changeAnimations.add(changeInfo.oldHolder)
        // The target is to minus from. For example, fromX 0 and toX 100 move the old view 100
        // pixels toward the new position.
        oldViewAnim.translationX(changeInfo.toX.toFloat() - changeInfo.fromX)
        oldViewAnim.translationY(changeInfo.toY.toFloat() - changeInfo.fromY)
        oldViewAnim.alpha(0.0f)
            .setListener( object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animator: Animator) {
                    oldViewAnim.setListener(null)
                    // The old view is reset to plain values before being reported finished,
                    // because a recycled holder must not keep a faded or shifted look.
                    view.setAlpha(1.0f)
                    view.setTranslationX(0.0f)
                    view.setTranslationY(0.0f)
                    // true marks this holder as the old side of the change; the new side reports
                    // false.
                    dispatchChangeFinished(changeInfo.oldHolder, true)
                    changeAnimations.remove(changeInfo.oldHolder)
                    dispatchIfIdle()
                }

                override fun onAnimationStart(animator: Animator) {
                    dispatchChangeStarting(changeInfo.oldHolder, true)
                }
            } )
            .start()
        val newViewAnimation = newView.animate()
        changeAnimations.add(changeInfo.newHolder)
        newViewAnimation
            .translationX(0.0f).translationY(0.0f).setDuration(changeDuration)
            .alpha(1.0f).setListener( object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animator: Animator) {
                    newViewAnimation.setListener(null)
                    newView.setAlpha(1.0f)
                    newView.setTranslationX(0.0f)
                    newView.setTranslationY(0.0f)
                    dispatchChangeFinished(changeInfo.newHolder, false)
                    changeAnimations.remove(changeInfo.newHolder)
                    dispatchIfIdle()
                }

                override fun onAnimationStart(animator: Animator) {
                    dispatchChangeStarting(changeInfo.newHolder, false)
                }
            } )
            .start()
    }

    /**
     * fromX and fromY are the start values stored in MoveInfo. The view already carries the
     * negative delta from animateMove, so animating translation to 0 brings it to its new layout
     * spot.
     */
    public fun animateMoveImpl(holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int) {
        val view = holder.itemView
        val deltaX = toX - fromX
        val deltaY = toY - fromY
        // An axis is animated only when its delta is non-zero; the cancel handler checks the same
        // deltas.
        if (deltaX != 0) {
            view.animate().translationX(0.0f)
        }
        if (deltaY != 0) {
            view.animate().translationY(0.0f)
        }
        val animation = view.animate()
        moveAnimations.add(holder)
        animation.setDuration(moveDuration)
            .setInterpolator( PathInterpolator(0.3f, 0.0f, 0.0f, 1.0f))
            .setListener( object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animator: Animator) {
                    dispatchMoveStarting(holder)
                }

                // On cancel, only the axes that were moving are snapped to their final position.
                override fun onAnimationCancel(animator: Animator) {
                    if (deltaX != 0) {
                        view.setTranslationX(0.0f)
                    }
                    if (deltaY != 0) {
                        view.setTranslationY(0.0f)
                    }
                }

                override fun onAnimationEnd(animator: Animator) {
                    animation.setListener(null)
                    dispatchMoveFinished(holder)
                    moveAnimations.remove(holder)
                    dispatchIfIdle()
                }
            }
            ).start()
    }

    /**
     * Alpha is set back to 1 once the fade-out ends, so a recycled holder is visible when it is
     * reused.
     */
    public fun animateRemoveImpl(holder: RecyclerView.ViewHolder) {
        val view = holder.itemView
        val animation = view.animate()
        removeAnimations.add(holder)
        animation
            .setDuration(removeDuration)
            .setInterpolator( PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f))
            .alpha(0.0f)
            .setListener( object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animator: Animator) {
                    animation.setListener(null)
                    view.setAlpha(1.0f)
                    dispatchRemoveFinished(holder)
                    removeAnimations.remove(holder)
                    dispatchIfIdle()
                }

                override fun onAnimationStart(animator: Animator) {
                    dispatchRemoveStarting(holder)
                }
            }
            ).start()
    }

    /**
     * The loop runs from the end because a cancel can trigger an end listener that removes that
     * holder from this same list. Working backwards keeps the lower indexes valid.
     */
    public fun cancelAnimations(viewHolders: MutableList<RecyclerView.ViewHolder>) {
        var i = viewHolders.size - 1
        while (true) {
            if (i < 0) {
                return
            }
            viewHolders[i--].itemView.animate().cancel()
        }
    }

    /**
     * Every end listener and endAnimation call this, so the finished signal goes out once no
     * pending, batched or running list holds anything.
     */
    public fun dispatchIfIdle() {
        if (!isRunning) {
            dispatchAnimationsFinished()
        }
    }

    /**
     * Any entry that contains the item ends both of its holders and is removed from the list. Both
     * sides must finish together because one change animates them as a pair.
     */
    public fun removeStaleChangeInfos(infoList: MutableList<ChangeInfo>, item: RecyclerView.ViewHolder) {
        var i = infoList.size - 1
        while (true) {
            if (i < 0) {
                return
            }
            val info = infoList[i--]
            if (endChangeAnimation(info, item)) {
                endChangeAnimation(info, if (info.oldHolder === item) info.newHolder else info.oldHolder)
                infoList.remove(info)
            }
        }
    }

    /**
     * A non-empty payload lets the same holder be reused for an update, so animateChange receives
     * it as both old and new and treats it as a move.
     */
    override fun canReuseUpdatedViewHolder(holder: RecyclerView.ViewHolder, payloads: MutableList<Any>): Boolean {
        return !payloads.isEmpty() || super.canReuseUpdatedViewHolder(holder, payloads)
    }

    public fun endChangeAnimationIfNecessary(changeInfo: ChangeInfo) {
        if (changeInfo.oldHolder != null) {
            endChangeAnimation(changeInfo, changeInfo.oldHolder)
        }
        if (changeInfo.newHolder != null) {
            endChangeAnimation(changeInfo, changeInfo.newHolder)
        }
    }

    /**
     * Returns false and does nothing when the item is neither side of the change. Otherwise the
     * view is reset and reported, with oldItem true only for the old holder.
     */
    public fun endChangeAnimation(changeInfo: ChangeInfo, item: RecyclerView.ViewHolder): Boolean {
        var oldItem = false
        if (changeInfo.newHolder !== item) {
            if (changeInfo.oldHolder !== item) {
                return false
            }
            oldItem = true
        }
        item.itemView.setAlpha(1.0f)
        item.itemView.setTranslationX(0.0f)
        item.itemView.setTranslationY(0.0f)
        dispatchChangeFinished(item, oldItem)
        return true
    }

    /**
     * Returns the live list itself, not a copy.
     */
    public fun getAddAnimations(): ArrayList<RecyclerView.ViewHolder> {
        return addAnimations
    }

    /**
     * Stops every stage the holder is in. The view animation is cancelled first so its end
     * listener can clear the running lists. Then the holder is taken out of the pending lists and
     * out of any batch waiting to run.
     */
    override fun endAnimation(item: RecyclerView.ViewHolder) {
        item.itemView.animate().cancel()
        // index always equals i, so removeAt drops the entry that matched. Scanning backwards
        // keeps the remaining indexes valid.
        var i = pendingMoves.size - 1
        var index = i
        while (true) {
            if (i < 0) {
                break
            }
            val moveInfo = pendingMoves[i]
            if (moveInfo.holder === item) {
                item.itemView.setTranslationY(0.0f)
                item.itemView.setTranslationX(0.0f)
                dispatchMoveFinished(item)
                pendingMoves.removeAt(index)
            }
            index = --i
        }
        removeStaleChangeInfos(pendingChanges, item)
        // A pending removal has not changed alpha yet, but alpha is set to 1 anyway before it is
        // reported finished.
        if (pendingRemovals.remove(item)) {
            item.itemView.setAlpha(1.0f)
            dispatchRemoveFinished(item)
        }
        if (pendingAdditions.remove(item)) {
            item.itemView.setAlpha(1.0f)
            dispatchAddFinished(item)
        }
        // Batches left empty after their stale changes are removed are dropped, so isRunning does
        // not stay true because of an empty batch.
        var j = changesLists.size - 1
        var index2 = j
        while (true) {
            if (j < 0) {
                break
            }
            val changes = changesLists.get(j)
            removeStaleChangeInfos(changes, item)
            if (changes.isEmpty()) {
                changesLists.removeAt(index2)
            }
            index2 = --j
        }
        var k = movesLists.size - 1
        var index3 = k
        while (true) {
            if (k < 0) {
                break
            }
            val moves = movesLists.get(k)
            var m = moves.size - 1
            var index4 = m
            while (true) {
                if (m < 0) {
                    break
                }
                // Only the first match in each batch is handled; the inner loop breaks after
                // removing it.
                if (moves.get(m).holder === item) {
                    item.itemView.setTranslationY(0.0f)
                    item.itemView.setTranslationX(0.0f)
                    dispatchMoveFinished(item)
                    moves.removeAt(index4)
                    if (moves.isEmpty()) {
                        movesLists.removeAt(index3)
                    }
                    break
                }
                index4 = --m
            }
            index3 = --k
        }
        var i2 = additionsLists.size - 1
        var index5 = i2
        while (true) {
            if (i2 < 0) {
                break
            }
            val additions = additionsLists.get(i2)
            if (additions.remove(item)) {
                item.itemView.setAlpha(1.0f)
                dispatchAddFinished(item)
                if (additions.isEmpty()) {
                    additionsLists.removeAt(index5)
                }
            }
            index5 = --i2
        }
        // When debugChecks is false, each condition is false even after its remove succeeds. All
        // four remove calls therefore run, purging the holder from every running list before
        // dispatchIfIdle.
        if (removeAnimations.remove(item) && this.debugChecks) {
            throw IllegalStateException("after animation is cancelled, item should not be in mRemoveAnimations list")
        } else if (addAnimations.remove(item) && this.debugChecks) {
            throw IllegalStateException("after animation is cancelled, item should not be in mAddAnimations list")
        } else if (changeAnimations.remove(item) && this.debugChecks) {
            throw IllegalStateException("after animation is cancelled, item should not be in mChangeAnimations list")
        } else if (moveAnimations.remove(item) && this.debugChecks) {
            throw IllegalStateException("after animation is cancelled, item should not be in mMoveAnimations list")
        } else {
            dispatchIfIdle()
        }
    }

    public fun getChangeAnimations(): ArrayList<RecyclerView.ViewHolder> {
        return changeAnimations
    }

    /**
     * Pending queues are flushed first: moves are snapped to their end position and additions are
     * made visible. Removals are reported without any view change, since animateRemove never
     * altered their views.
     */
    override fun endAnimations() {
        for (i in pendingMoves.size - 1 downTo 0) {
            val item = pendingMoves[i]
            val view = item.holder.itemView
            view.setTranslationY(0.0f)
            view.setTranslationX(0.0f)
            dispatchMoveFinished(item.holder)
            pendingMoves.removeAt(i)
        }
        for (i2 in pendingRemovals.size - 1 downTo 0) {
            dispatchRemoveFinished(pendingRemovals[i2])
            pendingRemovals.removeAt(i2)
        }
        for (i3 in pendingAdditions.size - 1 downTo 0) {
            val item2 = pendingAdditions[i3]
            item2.itemView.setAlpha(1.0f)
            dispatchAddFinished(item2)
            pendingAdditions.removeAt(i3)
        }
        for (i4 in pendingChanges.size - 1 downTo 0) {
            endChangeAnimationIfNecessary(pendingChanges[i4])
        }
        pendingChanges.clear()
        // If nothing is batched or running once the pending queues are flushed, the method returns
        // here without calling dispatchAnimationsFinished.
        if (!isRunning) {
            return
        }
        // Batched items have not started animating, so each one is set to its final state and
        // reported by hand. Empty batches are removed on the way.
        for (i5 in movesLists.size - 1 downTo 0) {
            val moves = movesLists[i5]
            for (j in moves.size - 1 downTo 0) {
                val moveInfo = moves[j]
                val view2 = moveInfo.holder.itemView
                view2.setTranslationY(0.0f)
                view2.setTranslationX(0.0f)
                dispatchMoveFinished(moveInfo.holder)
                moves.removeAt(j)
                if (moves.isEmpty()) {
                    movesLists.remove(moves)
                }
            }
        }
        for (i6 in additionsLists.size - 1 downTo 0) {
            val additions = additionsLists[i6]
            for (j2 in additions.size - 1 downTo 0) {
                val item3 = additions[j2]
                item3.itemView.setAlpha(1.0f)
                dispatchAddFinished(item3)
                additions.removeAt(j2)
                if (additions.isEmpty()) {
                    additionsLists.remove(additions)
                }
            }
        }
        for (i7 in changesLists.size - 1 downTo 0) {
            val changes = changesLists[i7]
            for (j3 in changes.size - 1 downTo 0) {
                endChangeAnimationIfNecessary(changes[j3])
                changes.removeAt(j3)
                if (changes.isEmpty()) {
                    changesLists.remove(changes)
                }
            }
        }
        // Views that are still animating are cancelled last; their end listeners report each
        // holder and empty the running lists.
        cancelAnimations(removeAnimations)
        cancelAnimations(moveAnimations)
        cancelAnimations(addAnimations)
        cancelAnimations(changeAnimations)
        dispatchAnimationsFinished()
    }

    public fun getMoveAnimations(): ArrayList<RecyclerView.ViewHolder> {
        return moveAnimations
    }

    public fun getRemoveAnimations(): ArrayList<RecyclerView.ViewHolder> {
        return removeAnimations
    }

    /**
     * The default interpolator replaces any PathInterpolator left on the view's shared animator,
     * so a later animation that sets none does not inherit one.
     */
    public fun resetAnimation(holder: RecyclerView.ViewHolder) {
        if (this.interpolator == null) {
            this.interpolator = ValueAnimator().interpolator
        }
        holder.itemView.animate().setInterpolator(this.interpolator)
        // Every animate* override goes through here, so a holder is never queued twice or left
        // mid-animation from an earlier pass.
        endAnimation(holder)
    }

    /**
     * This covers pending queues, batches waiting for their delay, and views that are animating. A
     * holder stays counted until its own end listener or endAnimation removes it.
     */
    override fun isRunning(): Boolean {
        return (!pendingAdditions.isEmpty()) || (!pendingChanges.isEmpty()) || (!pendingMoves.isEmpty()) || (!pendingRemovals.isEmpty()) || (!moveAnimations.isEmpty()) || (!removeAnimations.isEmpty())
                || (!addAnimations.isEmpty()) || (!changeAnimations.isEmpty()) || (!movesLists.isEmpty()) || (!additionsLists.isEmpty()) || (!changesLists.isEmpty())
    }

    /**
     * Durations are fixed on every pass: moves and removals take 200 ms, and additions take 0 ms.
     */
    override fun runPendingAnimations() {
        setMoveDuration(200L)
        setRemoveDuration(200L)
        setAddDuration(0L)
        val removalsPending = !pendingRemovals.isEmpty()
        val movesPending = !pendingMoves.isEmpty()
        val changesPending = !pendingChanges.isEmpty()
        val additionsPending = !pendingAdditions.isEmpty()
        if (removalsPending || movesPending || additionsPending || changesPending) {
            // Removals always start at once; the other kinds may wait for them.
            for (holder in pendingRemovals) {
                animateRemoveImpl(holder)
            }
            pendingRemovals.clear()
            if (movesPending) {
                // The batch is a copy, so clearing pendingMoves does not empty it. The runnable
                // removes the batch from movesLists once its moves have started.
                val moves = ArrayList<MoveInfo>()
                moves.addAll(pendingMoves)
                movesLists.add(moves)
                pendingMoves.clear()
                val mover = Runnable {
                    for (moveInfo in moves) {
                        animateMoveImpl(moveInfo.holder, moveInfo.fromX, moveInfo.fromY, moveInfo.toX, moveInfo.toY)
                    }
                    moves.clear()
                    movesLists.remove(moves)
                }

                // The first moving view hosts the posted runnable. With removals pending, moves
                // start after removeDuration / 2, which is 100 ms with the durations set above.
                if (removalsPending) {
                    val view = moves[0].holder.itemView
                    ViewCompat.postOnAnimationDelayed(view, mover, removeDuration / 2)
                } else {
                    mover.run()
                }
            }

            if (changesPending) {
                val changes = ArrayList<ChangeInfo>()
                changes.addAll(pendingChanges)
                changesLists.add(changes)
                pendingChanges.clear()
                val changer = Runnable {
                    for (change in changes) {
                        animateChangeImpl(change)
                    }
                    changes.clear()
                    changesLists.remove(changes)
                }
                // Changes wait for the full remove duration, 200 ms here, so they start after the
                // removals finish.
                if (removalsPending) {
                    val holder = changes[0].oldHolder
                    ViewCompat.postOnAnimationDelayed(holder.itemView, changer, removeDuration)
                } else {
                    changer.run()
                }
            }

            if (additionsPending) {
                val additions = ArrayList<RecyclerView.ViewHolder>()
                additions.addAll(pendingAdditions)
                additionsLists.add(additions)
                pendingAdditions.clear()
                val adder = Runnable {
                    for (holder in additions) {
                        animateAddImpl(holder)
                    }
                    additions.clear()
                    additionsLists.remove(additions)
                }
                if (removalsPending || movesPending || changesPending) {
                    // Additions wait for removals plus the longer of moves and changes
                    val removeDuration = if (removalsPending) this.removeDuration else 0L
                    val moveDuration = if (movesPending) this.moveDuration / 2 else 0L
                    val changeDuration = if (changesPending) this.changeDuration else 0L
                    val totalDelay = removeDuration + maxOf(moveDuration, changeDuration  )
                    // The first added holder's view hosts the delayed runnable for the whole
                    // batch.
                    val holder = additions[0]
                    val view = holder.itemView
                    ViewCompat.postOnAnimationDelayed(view, adder, totalDelay)
                } else {
                    adder.run()
                }
            }
        }
    }
}
