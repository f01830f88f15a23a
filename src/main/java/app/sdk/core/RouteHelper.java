/*
 * Turns a request map into a launch of a detail, search or home screen in one target package,
 * whose name is kept Base64-encoded and decoded on each check. routeRequest reads the path from
 * the map, confirms the package is installed, wraps the parameters for that path and hands the id
 * or package name, flags and a numeric entry code from resolveEnterCode to Launcher; false means
 * nothing was launched.
 */
package app.sdk.core;

import android.content.Context;

import java.util.Map;

import params.RequestParams;
import params.SearchParams;

public abstract class RouteHelper
{
  public static int resolveEnterCode(String paramString)
  {
    // Entry ids "4" to "8" map to 1607 to 1611 in order; any other value, null included, keeps
    // 1607, so "7" gives 1610.
    int i = 1607;
    if (!"4".equals(paramString))
    {
      if ("6".equals(paramString))
        i = 1609;
      else if ("8".equals(paramString))
        i = 1611;
      else if ("7".equals(paramString))
        i = 1610;
      else if ("5".equals(paramString))
        i = 1608;
    }
    return i;
  }

  public static boolean isPathSupported(Context paramContext, String paramString)
  {
    // Version 2000000 or later accepts any path; versions from 1 up to that accept only the paths
    // in PackageUtil2.supportedPaths.
    if (PackageUtil2.isVersionAtLeast(paramContext, PackageNames.decode("Y29tLm9uZXBsdXMubWFya2V0"), 2000000))
      return true;
    if (PackageUtil2.isVersionAtLeast(paramContext, PackageNames.decode("Y29tLm9uZXBsdXMubWFya2V0"), 1))
    {
      String[] arrayOfString = PackageUtil2.supportedPaths;
      int k = arrayOfString.length;
      for (int i = 0; i < k; i++)
        if (arrayOfString[i].equals(paramString))
          return true;
    }
    return false;
  }

  public static boolean route(Context paramContext, Map paramMap)
  {
    return routeRequest(paramContext, paramMap);
  }

  public static boolean routeRequest(Context paramContext, Map paramMap)
  {
    UriParams localUriParams = UriParams.of(paramMap);
    if (localUriParams.getPath().equals("/dt"))
    {
      RequestParams localRequestParams = RequestParams.wrap(localUriParams.getParams());
      if (PackageUtil2.isVersionAtLeast(paramContext, PackageNames.decode("Y29tLm9uZXBsdXMubWFya2V0"), 1))
      {
        long l = localRequestParams.getId();
        String str = localRequestParams.getPackageName();
        boolean bool3 = localRequestParams.isDirect();
        // Only the mode string "1" sets this flag; null or any other value clears it.
        boolean bool2 = "1".equals(localRequestParams.getMode());
        int i = resolveEnterCode(localRequestParams.getEnterId());
        // An id above zero wins over the package name; with neither, control falls through to the
        // later path checks, which cannot match "/dt", so false is returned.
        if (l > 0L)
          return Launcher.openDetailById(paramContext, l, bool3, bool2, i);
        if (!Strings.isEmpty(str))
          return Launcher.openDetailByPackage(paramContext, str, bool3, bool2, i);
      }
    }
    if (localUriParams.getPath().equals("/search"))
    {
      SearchParams localSearchParams = SearchParams.wrap(localUriParams.getParams());
      if (PackageUtil2.isVersionAtLeast(paramContext, PackageNames.decode("Y29tLm9uZXBsdXMubWFya2V0"), 1))
        return Launcher.openSearch(paramContext, localSearchParams.getKeyword(), localSearchParams.getSource(), resolveEnterCode(localSearchParams.getEnterId()));
    }
    if ((localUriParams.getPath().equals("/home")) && (PackageUtil2.isVersionAtLeast(paramContext, PackageNames.decode("Y29tLm9uZXBsdXMubWFya2V0"), 1)))
      return Launcher.openHome(paramContext);
    return false;
  }
}
