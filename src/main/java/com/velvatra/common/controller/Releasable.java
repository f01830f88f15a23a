/*
 * Declares a single release method taking nothing and returning nothing.
 */
package com.velvatra.common.controller;

public interface Releasable {
  void release();
}
