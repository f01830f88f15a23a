/*
 * Long consumer that ignores its argument and does nothing.
 */
package com.oplus.filemanager.parentchild.ui

public object NoOpLongFunction : Function1<Long, Unit> {
  public override fun invoke(value: Long) {
    return Unit
  }
}
