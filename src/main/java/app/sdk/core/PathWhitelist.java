/*
 * Decides whether a request path is on a background-business allow list. The list starts with
 * built-in defaults and can be replaced once by a list served through ProviderClient.
 * pendingUpdate records whether that refresh is still due, and both fields are static state shared
 * by every caller.
 */
package app.sdk.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.DebugLog;

public abstract class PathWhitelist
{
    public static List bgBizPaths;
    public static boolean pendingUpdate;
    
    static {
        PathWhitelist.bgBizPaths = new ArrayList();
        PathWhitelist.pendingUpdate = true;
        PathWhitelist.bgBizPaths.add("/predown");
        PathWhitelist.bgBizPaths.add("/dl");
        PathWhitelist.bgBizPaths.add("/dl/v2");
        PathWhitelist.bgBizPaths.add("/dl/x");
        PathWhitelist.bgBizPaths.add("/support");
        PathWhitelist.bgBizPaths.add("/boot");
        PathWhitelist.bgBizPaths.add("/dl/rdt");
        PathWhitelist.bgBizPaths.add("/bootreg/dat");
        PathWhitelist.bgBizPaths.add("/dl/cloud");
        PathWhitelist.bgBizPaths.add("/cta");
        PathWhitelist.bgBizPaths.add("/book/sql");
        PathWhitelist.bgBizPaths.add("/book/sql2");
        PathWhitelist.bgBizPaths.add("/dkt/get");
        PathWhitelist.bgBizPaths.add("/order/ib");
        PathWhitelist.bgBizPaths.add("/query/bgbiz");
    }
    
    public static boolean isAllowedPath(final Context context, final String s, final String s2) {
        if (PathWhitelist.pendingUpdate) {
            final String lowerCase = s;
            // The host is matched by hash and then confirmed with equals: "mk" gives 0, "gc" gives
            // 1, "mk_op" gives 2 and any other host gives -1.
            final int hashCode = lowerCase.hashCode();
            int n = -1;
            if (hashCode != 3292) {
                if (hashCode != 3486) {
                    if (hashCode == 103946274) {
                        if (lowerCase.equals("mk_op")) {
                            n = 2;
                        }
                    }
                }
                else if (lowerCase.equals("mk")) {
                    n = 0;
                }
            }
            else if (lowerCase.equals("gc")) {
                n = 1;
            }
            // The list is refreshed from the host app only once, and only if it is new enough
            if ((n != 0) ? (n != 1 || PackageUtils2.getVersionCode(context) < 8300) : PackageUtils2.getMkVersionCode(context) < 7300) {
                // Reached for hosts other than mk and gc, or when the version is below its
                // threshold. pendingUpdate stays true, so a later call tries the refresh again.
                return PathWhitelist.bgBizPaths.contains(s2);
            }
            try {
                // The request map asks the given host for path /query/bgbiz with scheme oaps.
                final HashMap hashMap = new HashMap<String, String>();
                UriParams.of(hashMap).setHost(s).setPath("/query/bgbiz").setScheme("oaps");
                final List allRows = ProviderClient.readAllRows(ProviderClient.queryWithParams(context, hashMap));
                if (allRows != null && allRows.get(0) != null) {
                    final Map map = (Map)allRows.get(0);
                    // Only a first row whose code equals the string "1" is used. Its content is a
                    // comma-separated list that fully replaces the defaults, so "/a,/b" leaves
                    // exactly those two paths.
                    if (String.valueOf(1).equals(map.get("code"))) {
                        final List asList = Arrays.asList(((String)map.get("content")).split(","));
                        PathWhitelist.bgBizPaths.clear();
                        PathWhitelist.bgBizPaths.addAll(asList);
                        DebugLog.log("oaps_path", "bg biz paths updated");
                    }
                }
            }
            catch (Exception ex) {}
            finally {
                // Once the query has been attempted, it is not tried again, even if it threw or
                // returned no usable row; in that case the list stays as it was.
                PathWhitelist.pendingUpdate = false;
            }
        }
        // Matching is exact string equality, so "/dl/v2" passes while "/dl/v3" or "/dl/v2/x" does
        // not.
        return PathWhitelist.bgBizPaths.contains(s2);
    }
}
