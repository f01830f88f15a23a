/*
 * String consumer that ignores its argument and does nothing.
 */
package com.oplus.filemanager.parentchild.ui

public object NoOpStringFunction : Function1<String, Unit> {
  public override fun invoke(it: String) {
    return Unit
  }
}
