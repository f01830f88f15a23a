/*
 * Treats null and a zero-length string alike as empty; whitespace counts as content.
 */
package app.sdk.core;

public abstract class Strings
{
  public static boolean isEmpty(String paramString)
  {
    return (paramString == null) || (paramString.isEmpty());
  }
}
