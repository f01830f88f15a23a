/*
 * Adds drag start, end and cancel hooks to the platform's simple gesture listener; each returns
 * false until a subclass overrides it.
 */
package com.oplus.dropdrag

import android.view.GestureDetector
import android.view.MotionEvent

/**
 * Base GestureListener with no-op drag callbacks.
 */
open class BaseGestureListener:GestureDetector.SimpleOnGestureListener() {
 open fun onDragStart(e:MotionEvent):Boolean{
  return false
 }
 open fun onDragEnd(e:MotionEvent):Boolean{
  return false
 }
 open fun onDragCancel(e:MotionEvent):Boolean{
  return false
 }
}
