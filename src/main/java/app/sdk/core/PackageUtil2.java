/*
 * Looks up an installed package's version code through PackageManager and tests it against a
 * minimum, treating an absent package as version 0.
 */
package app.sdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public abstract class PackageUtil2
{
  /**
   * Paths that RouteHelper.isPathSupported accepts when the target package is installed but below
   * its full-support version.
   */
  public static final String[] supportedPaths = { "/dt", "/dtd", "/search", "/searchd", "/home" };

  public static int getVersionCode(Context paramContext, String paramString)
  {
    int i = 0;
    try
    {
      PackageInfo localPackageInfo = paramContext.getPackageManager().getPackageInfo(paramString, 0);
      if (localPackageInfo != null)
        i = localPackageInfo.versionCode;
      return i;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
    }
    // Only reached when getPackageInfo throws NameNotFoundException.
    return 0;
  }

  public static boolean isVersionAtLeast(Context paramContext, String paramString, int paramInt)
  {
    int i = getVersionCode(paramContext, paramString);
    // a package that is not installed reports 0 and never qualifies
    if (i == 0)
      return false;
    return i >= paramInt;
  }
}
