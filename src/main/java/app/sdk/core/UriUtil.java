/*
 * Builds a content URI from a request map: the authority joins scheme and host with an underscore,
 * the path and a millisecond timestamp are written into the parameter map, and buildQuery turns
 * that map into the text after the slash. Ordinary parameters are URL-encoded, joined with '&',
 * encrypted under the value stored at "secret" and hex-encoded by CryptoUtil, while the routing
 * keys follow as a plain query string.
 */
package app.sdk.core;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import logging.DebugLog;
import params.MapWrapper;
import params.ParamBuilder;

public abstract class UriUtil
{
  public static String buildContentUri(Map paramMap)
  {
    UriParams localUriParams = UriParams.of(paramMap);
    // If scheme, host or path is missing, the result is an empty string rather than a partial URI.
    if ((TextUtils.isEmpty(localUriParams.getScheme())) || (TextUtils.isEmpty(localUriParams.getHost())) || (TextUtils.isEmpty(localUriParams.getPath())))
      return "";
    String str = localUriParams.getScheme() + "_" + localUriParams.getHost();
    Map localMap = localUriParams.getParams();
    ParamBuilder.wrap(localMap).setPath(localUriParams.getPath());
    stampTime(localMap);
    return "content://" + str + "/" + buildQuery(localMap);
  }

  // Encrypts the ordinary parameters with the "secret" value and appends the routing ones in plain form
  public static String buildQuery(Map paramMap)
  {
    StringBuffer localStringBuffer1 = new StringBuffer("");
    StringBuffer localStringBuffer2 = new StringBuffer("");
    StringBuffer localStringBuffer3 = new StringBuffer("");
    if ((paramMap != null) && (paramMap.size() > 0))
    {
      String str = null;
      Iterator localIterator = paramMap.entrySet().iterator();
      while (localIterator.hasNext())
      {
        Map.Entry localEntry = (Map.Entry)localIterator.next();
        // Null or empty values are skipped entirely, so they neither set the key nor appear in
        // either part.
        if ((localEntry.getValue() == null) || (TextUtils.isEmpty(localEntry.getValue().toString())))
          continue;
        if ("secret".equals(localEntry.getKey()))
          str = localEntry.getValue() != null ? localEntry.getValue().toString() : null;
        // These five routing keys go into the plain query; every other key goes into the encrypted
        // part.
        if ((!"enterId".equals(localEntry.getKey())) && (!"sgtp".equals(localEntry.getKey())) && (!"base_pkg".equals(localEntry.getKey())) && (!"path".equals(localEntry.getKey())) && (!"tp".equals(localEntry.getKey())))
        {
          if ((!TextUtils.isEmpty(localStringBuffer3)) && (localStringBuffer3.charAt(localStringBuffer3.length() - 1) != '?'))
            localStringBuffer3.append("&");
          localStringBuffer3.append(localEntry.getKey() + "=" + urlEncode(localEntry.getValue().toString()));
          continue;
        }
        if (TextUtils.isEmpty(localStringBuffer2))
          localStringBuffer2.append("?");
        else
          localStringBuffer2.append("&");
        localStringBuffer2.append(localEntry.getKey() + "=" + urlEncode(localEntry.getValue().toString()));
      }
      // With no ordinary parameters the result is empty, even when routing parameters exist.
      if (!TextUtils.isEmpty(localStringBuffer3))
      {
        localStringBuffer1.append(CryptoUtil.encryptHex(str, localStringBuffer3.toString()));
        localStringBuffer1.append(localStringBuffer2);
      }
    }
    return localStringBuffer1.toString();
  }

  public static Map stampTime(Map paramMap)
  {
    // Mutates the given map and returns that same map.
    MapWrapper.wrap(paramMap).setTimestamp(String.valueOf(System.currentTimeMillis()));
    return paramMap;
  }

  public static String urlEncode(Object paramObject)
  {
    if (paramObject != null)
      try
      {
        // Uses form encoding, so spaces become '+'; a null argument gives an empty string.
        return URLEncoder.encode(paramObject.toString(), "utf-8");
      }
      catch (UnsupportedEncodingException localUnsupportedEncodingException)
      {
        DebugLog.error(localUnsupportedEncodingException);
        return "";
      }
    return "";
  }
}
