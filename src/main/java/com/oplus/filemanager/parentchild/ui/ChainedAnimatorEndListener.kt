/*
 * Chains animations: when the watched animation ends, firstSet starts and secondSet loses all its
 * listeners.
 */
package com.oplus.filemanager.parentchild.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet

/**
 * 动画结束后启动 firstSet，并清除 secondSet 上的监听。
 */
public class ChainedAnimatorEndListener(
  private val firstSet: AnimatorSet,
  private val secondSet: AnimatorSet,
) : AnimatorListenerAdapter() {
  public override fun onAnimationEnd(animation: Animator) {
    super.onAnimationEnd(animation)
    firstSet.start()
    // Once removed, listeners on secondSet will not fire on its later runs.
    secondSet.removeAllListeners()
  }
}
