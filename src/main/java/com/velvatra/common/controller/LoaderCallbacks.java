/*
 * Callbacks for one load: onCreateLoader supplies the ContentObservers and onLoadComplete receives
 * the result. The start, cancel and destroy hooks default to empty bodies, as do the helper's
 * static methods.
 */
package com.velvatra.common.controller;

import app.base.ContentObservers;

public interface LoaderCallbacks {
  ContentObservers onCreateLoader();

  default void onLoadCanceled() {}

  void onLoadComplete(Object result);

  default void onLoadDestroy() {}

  default void onLoadStart() {}

  public static abstract class LoaderCallbackHelper {
    public static void attachLoader(LoaderCallbacks callbacks) {}

    public static void detachLoader(LoaderCallbacks callbacks) {}

    public static void resetLoader(LoaderCallbacks callbacks) {}
  }
}
