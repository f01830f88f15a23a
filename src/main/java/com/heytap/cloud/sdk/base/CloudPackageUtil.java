/*
 * Decides whether the cloud service package may be called: it must be installed and carry the
 * system flag. CloudStatusHelper checks this before it touches the provider.
 */
package com.heytap.cloud.sdk.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public abstract class CloudPackageUtil {
  public static String tag = "DeviceUtil";
  
  /**
   * The install check comes first, so a missing package never reaches the system-app lookup; the
   * result is logged at info level.
   */
  public static boolean isCloudServiceLegal(Context context) {
    boolean bool;
    if (isPackageInstalled(context, "com.heytap.cloud") && isSystemApp(context, "com.heytap.cloud")) {
      bool = true;
    } else {
      bool = false;
    } 
    CloudLog.logInfo(tag, "cloudServiceLegal:" + bool);
    return bool;
  }
  
  /**
   * Any exception, not only NameNotFoundException, gives false, and nothing is logged.
   */
  public static boolean isPackageInstalled(Context context, String packageName) {
    PackageManager packageManager = context.getPackageManager();
    try {
      packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
      return true;
    } catch (Exception exception) {
      return false;
    } 
  }
  
  public static boolean isSystemApp(Context context, String packageName) {
    if (context != null && !TextUtils.isEmpty(packageName)) {
      ApplicationInfo applicationInfo;
      try {
        applicationInfo = context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo;
      } catch (PackageManager.NameNotFoundException nameNotFoundException) {
        Log.w(tag, "isSystemApp NameNotFoundException, packageName is " + packageName + " return false");
        return false;
      } 
      // Bit 0x1 is ApplicationInfo.FLAG_SYSTEM; a null context, an empty name or a clear bit all
      // fall through to the false branch below.
      if (applicationInfo != null && (applicationInfo.flags & 0x1) != 0) {
        Log.d(tag, " " + packageName + " is system app");
        return true;
      } 
    } 
    Log.d(tag, " " + packageName + " is not system app");
    return false;
  }
}
