/*
 * Sends SDK log lines to android.util.Log, prefixing each tag with "Cloud." and, when
 * threadNameEnabled is set, the message with the current thread name.
 */
package com.heytap.cloud.sdk.base;

import android.util.Log;

public abstract class CloudLog {
  /**
   * Static and mutable, so setting it false silences logDebug and logInfo for every caller in the
   * process.
   */
  public static boolean debugEnabled = true;
  
  public static boolean threadNameEnabled = false;
  
  public static void logDebug(String tag, String message) {
    if (debugEnabled)
      printLog(2, "Cloud.", tag, message); 
  }
  
  public static void logError(String tag, String message) {
    printLog(5, "Cloud.", tag, message);
  }
  
  public static void logInfo(String tag, String message) {
    if (debugEnabled)
      printLog(3, "Cloud.", tag, message); 
  }
  
  /**
   * Levels 1 to 5 map to verbose, debug, info, warning and error; any other level prints nothing.
   */
  public static void printLog(int level, String prefix, String tag, String message) {
    String fullTag = prefix + tag;
    if (threadNameEnabled)
      message = "[" + Thread.currentThread().getName() + "]" + message; 
    if (1 == level) {
      Log.v(fullTag, message);
      return;
    } 
    if (2 == level) {
      Log.d(fullTag, message);
      return;
    } 
    if (3 == level) {
      Log.i(fullTag, message);
      return;
    } 
    if (4 == level) {
      Log.w(fullTag, message);
      return;
    } 
    if (5 == level)
      Log.e(fullTag, message); 
  }
  
  public static void logWarning(String tag, String message) {
    printLog(4, "Cloud.", tag, message);
  }
}
