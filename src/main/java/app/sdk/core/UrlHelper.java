/*
 * Converts between URL strings and flat parameter maps. parseUrlParams splits a URL into scheme,
 * host, path and query entries, and buildUrl reassembles such a map, URL-encoding only the values.
 * Both accept only input where scheme, host and path are all non-empty.
 */
package app.sdk.core;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class UrlHelper
{
    /**
     * A null value gives "". Form encoding is used, so a space becomes '+'.
     */
    public static String urlEncode(final Object o) {
        String encode = "";
        if (o != null) {
            try {
                encode = URLEncoder.encode(o.toString(), "utf-8");
            }
            catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
                return "";
            }
        }
        return encode;
    }
    
    public static Map parseUrlParams(final String s) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        try {
            if (!TextUtils.isEmpty((CharSequence)s)) {
                final Uri parse = Uri.parse(s);
                if (parse != null && !TextUtils.isEmpty((CharSequence)parse.getScheme()) && !TextUtils.isEmpty((CharSequence)parse.getHost()) && !TextUtils.isEmpty((CharSequence)parse.getPath())) {
                    // If scheme, host or path is missing, the map stays empty. Query parameters
                    // are added after the URI parts, so a parameter named scheme, host or path
                    // overwrites that part. For a repeated name, only its first value is kept.
                    final WeakParams setPath = UriParams.of(hashMap).setScheme(parse.getScheme()).setHost(parse.getHost()).setPath(parse.getPath());
                    final Set<String> queryParameterNames = parse.getQueryParameterNames();
                    if (queryParameterNames != null && !queryParameterNames.isEmpty()) {
                        for (final String s2 : queryParameterNames) {
                            if (!TextUtils.isEmpty((CharSequence)s2)) {
                                setPath.put(s2, parse.getQueryParameter(s2));
                            }
                        }
                    }
                }
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return hashMap;
    }
    
    public static String buildUrl(final Map map) {
        String s = "";
        final UriParams of = UriParams.of(map);
        if (!TextUtils.isEmpty((CharSequence)of.getScheme()) && !TextUtils.isEmpty((CharSequence)of.getHost()) && !TextUtils.isEmpty((CharSequence)of.getPath())) {
            final StringBuilder sb = new StringBuilder();
            sb.append(of.getScheme());
            sb.append("://");
            sb.append(of.getHost());
            sb.append(of.getPath());
            final Map map2 = of.toMap();
            if (map2 != null && map2.size() > 0) {
                sb.append("?");
                for (final Map.Entry entry : (Set<Map.Entry>) map2.entrySet()) {
                    // An '&' goes before every pair except the first one, which directly follows
                    // '?'.
                    if (sb.charAt(sb.length() - 1) != '?') {
                        sb.append("&");
                    }
                    sb.append((String)entry.getKey());
                    sb.append("=");
                    sb.append(urlEncode(entry.getValue()));
                }
            }
            s = sb.toString();
        }
        return s;
    }
}
