/*
 * Reads integer cloud status values from a content provider. queryCloudStatus builds a request
 * Bundle, callProvider sends it through an unstable provider client, and the int stored under the
 * requested key is returned. Each entry point first requires CloudPackageUtil.isCloudServiceLegal,
 * and -1 marks failure.
 */
package com.heytap.cloud.sdk.base;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public abstract class CloudStatusHelper {
  /**
   * Returns null for a null context, a failed legality check, a missing resolver or client, or any
   * exception. An unstable client keeps a provider crash from killing the caller, and finally
   * closes it on every path.
   */
  public static Bundle callProvider(Context context, Uri uri, String method, String arg, Bundle extras) {
    ContentProviderClient client = null;
    Bundle bundle = null;
    if (context == null) {
      return null;
    } 
    if (!CloudPackageUtil.isCloudServiceLegal(context))
      return null; 
    try {
      ContentResolver contentResolver = context.getContentResolver();
      if (contentResolver == null) {
        CloudLog.logError("CloudStatusHelper", "doRemoteCall error by contentResolver null");
        return null;
      } 
      client = contentResolver.acquireUnstableContentProviderClient(uri);
      if (client == null) {
        CloudLog.logError("CloudStatusHelper", "doRemoteCall error by ContentProviderClient null");
        return null;
      } 
      bundle = client.call(method, arg, extras);
    } catch (Exception exception) {
      exception.printStackTrace();
      CloudLog.logError("CloudStatusHelper", "doRemoteCall error : " + exception.getMessage());
    } finally {
      if (client != null)
        client.close(); 
    } 
    return bundle;
  }
  
  /**
   * Legality is checked here and again inside queryCloudStatus; fromServer is always passed as
   * false.
   */
  public static int getCloudStatus(Context context, String module, String key) {
    if (context != null && CloudPackageUtil.isCloudServiceLegal(context))
      return queryCloudStatus(context, module, key, false); 
    return -1;
  }
  
  public static int queryCloudStatus(Context context, String module, String key, boolean fromServer) {
    if (context == null || TextUtils.isEmpty(key) || !CloudPackageUtil.isCloudServiceLegal(context)) {
      CloudLog.logError("CloudStatusHelper", "query context null or key null");
      return -1;
    } 
    Uri uri = Uri.parse("content://ocloudstatus/cloud_status");
    if (uri == null)
      return -1; 
    Bundle bundle1 = new Bundle();
    // Login and space states are not scoped to a module
    if (!key.equals("key_login_state") && !key.equals("key_space_state"))
      bundle1.putString("module", module); 
    bundle1.putString("key", key);
    bundle1.putBoolean("fromServer", fromServer);
    Bundle bundle2 = callProvider(context, uri, "get_cloud_status", null, bundle1);
    // Stays -1 when the provider call returned null; if the reply lacks the key, Bundle.getInt
    // gives 0 instead.
    int value = -1;
    if (bundle2 != null) {
      value = bundle2.getInt(key);
    } 
    CloudLog.logDebug("CloudStatusHelper", "query  key: " + key + " value : " + value);
    return value;
  }
}
