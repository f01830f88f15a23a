/*
 * Declares one hook per activity lifecycle stage, each given the ComponentActivity concerned;
 * createDelegate is the only one with a result, kotlin.Unit rather than void.
 */
package com.velvatra.common.controller;

import androidx.activity.ComponentActivity;

import kotlin.Unit;

public interface ActivityLifecycleCallbacks {
  Unit createDelegate(ComponentActivity activity);

  void onActivityCreated(ComponentActivity activity);

  void onActivityDestroyed(ComponentActivity activity);

  void onActivityPaused(ComponentActivity activity);

  void onActivityPostCreated(ComponentActivity activity);

  void onActivityResumed(ComponentActivity activity);

  void onActivitySaveInstanceState(ComponentActivity activity);

  void onActivityStarted(ComponentActivity activity);

  void onActivityStopped(ComponentActivity activity);
}
