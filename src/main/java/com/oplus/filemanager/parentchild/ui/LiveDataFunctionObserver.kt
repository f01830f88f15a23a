/*
 * Adapts a Kotlin lambda to a LiveData Observer, forwarding each value to it.
 */
package com.oplus.filemanager.parentchild.ui

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

public class LiveDataFunctionObserver(
  private val function: Function1<@kotlin.ParameterName(name = "t") Any?, Unit>,
) : Observer<Any?>, FunctionAdapter {
  public override fun onChanged(t: Any?) {
    function.invoke(t)
  }

  public override fun getFunctionDelegate(): Function<*> = function

  /**
   * Two wrappers around the same lambda compare equal and share a hash code.
   */
  public override fun equals(other: Any?): Boolean =
    other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()

  public override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
