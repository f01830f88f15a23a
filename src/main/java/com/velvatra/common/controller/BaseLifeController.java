/*
 * A LifecycleObserver whose onDestroy runs on the ON_DESTROY event of any lifecycle it is added
 * to.
 */
package com.velvatra.common.controller;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public interface BaseLifeController extends LifecycleObserver {
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  void onDestroy();
}
