/*
 * Behaves exactly like FalseSupplier: invoke always returns false.
 */
package com.oplus.filemanager.parentchild.ui

public object FalseSupplierAlt : Function0<Boolean> {
  public override fun invoke(): Boolean = false
}
