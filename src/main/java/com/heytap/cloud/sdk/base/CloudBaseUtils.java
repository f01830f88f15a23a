/*
 * Finds which cloud service package is installed and wraps a service intent so that it names its
 * one resolved service explicitly. getCloudPackageName checks the primary package first and then
 * the fallback name from getFallbackPackageName, which is cached in the static cachedPackageName.
 * Both checks go through isPackageInstalled.
 */
package com.heytap.cloud.sdk.base;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import java.util.List;

public abstract class CloudBaseUtils {
  public static String cachedPackageName = "";
  
  public static String nestedInstantExtra = "NESTED_INSTANT_EXTRA";
  
  /**
   * Returns null unless exactly one service matches, so zero or several matches never yield an
   * ambiguous target. The original intent travels as a PendingIntent under the nestedInstantExtra
   * key of a new explicit intent.
   */
  public static Intent createServiceIntent(Context context, Intent intent) {
    if (intent == null || context == null)
      return null; 
    PackageManager packageManager = context.getPackageManager();
    List list = packageManager.queryIntentServices(intent, 0);
    if (list == null || list.size() != 1)
      return null; 
    ServiceInfo serviceInfo = ((ResolveInfo)list.get(0)).serviceInfo;
    String packageName = serviceInfo.packageName;
    String name = serviceInfo.name;
    ComponentName componentName = new ComponentName(packageName, name);
    // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent, and
    // FLAG_IMMUTABLE stops the receiver from altering the wrapped intent.
    PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    intent = new Intent();
    intent.putExtra(nestedInstantExtra, pendingIntent);
    intent.setComponent(componentName);
    return intent;
  }
  
  /**
   * Returns the primary name if it is installed, else the fallback if that is installed, else an
   * empty string; null only for a null context.
   */
  public static String getCloudPackageName(Context context) {
    if (context == null) {
      CloudLog.logError("CloudBaseUtils", "getCloudPackageName. context == null");
      return null;
    } 
    String str = "com.heytap.cloud";
    if (!isPackageInstalled(context, "com.heytap.cloud")) {
      str = getFallbackPackageName();
      if (!isPackageInstalled(context, str))
        str = ""; 
    } 
    return str;
  }
  
  // Builds the alternative cloud package name once and caches it
  public static String getFallbackPackageName() {
    if (!TextUtils.isEmpty(cachedPackageName))
      return cachedPackageName; 
    cachedPackageName = "com." + new StringBuilder().append("so").append("roloc").reverse() + ".cloud";
    return cachedPackageName;
  }
  
  /**
   * A NameNotFoundException counts as not installed and is logged at error level on each miss.
   */
  public static boolean isPackageInstalled(Context context, String packageName) {
    PackageManager packageManager = context.getPackageManager();
    boolean bool = true;
    try {
      packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
    } catch (PackageManager.NameNotFoundException nameNotFoundException) {
      CloudLog.logError("CloudBaseUtils", "isPackageInstalled failed. error = " + nameNotFoundException.getMessage());
      bool = false;
    } 
    return bool;
  }
}
