/*
 * Reads a whitelist of URL strings, each tagged with a numeric order, from an XML asset chosen
 * once by FeatureCompat.isFlagCEnabled(). The singleton's constructor calls loadFilters, which
 * opens the asset and hands it to parseWhiteSets. The parsed entries come back as an array stored
 * in the static filters field, and parseWhiteSets also refills the static filterMap, keyed by the
 * hashCode of each lowercased URL. A parse or read failure, or a file without entries, leaves
 * filters null.
 */
package com.velvatra.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.velvatra.common.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.compat2.FeatureCompat;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WhiteListManager {
    private static OrderedData[] filters;
    /**
     * URLs that differ only in case share a key here, and the last one parsed wins, while the
     * array keeps both.
     */
    private static HashMap filterMap;
    private Context context;

    /**
     * Evaluated once when the class initialises, so a later change of the flag does not switch
     * files.
     */
    public static final String configFileName = FeatureCompat.isFlagCEnabled() ?
            "default_white_bucket_lists_config_exp.xml" :
            "default_white_bucket_lists_config.xml";

    /**
     * The instance is created when the holder class initialises, on the first getInstance call.
     */
    private abstract static class SingletonHolder {
        private static WhiteListManager instance = new WhiteListManager();

        private static WhiteListManager getInstance() {
            return instance;
        }
    }

    private WhiteListManager() {
        context = MyApplication.getAppContext();
        filters = loadFilters(context);
    }

    public static WhiteListManager getInstance() {
        return SingletonHolder.getInstance();
    }

    public HashMap getFilterMap() {
        return filterMap;
    }

    public static OrderedData[] loadFilters(Context context) {
        InputStream is = null;
        OrderedData[] orderedDataArray = null;
        try {
            is = context.getAssets().open(configFileName);
            if (is != null) {
                orderedDataArray = parseWhiteSets(is);
            }
        } catch (XmlPullParserException e) {
            Logger2.error("WhiteList", e.getMessage());
            return null;
        } catch (IOException e) {
            Logger2.error("WhiteList", e.getMessage());
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger2.error("WhiteList", e.getMessage());
                }
            }
        }
        return orderedDataArray;
    }

    public static int parseInt(String str) {
        // -99 marks a missing or non-numeric value. parseWhiteSets turns it into order -1, and it
        // does the same with an explicit "-99".
        int ret = -99;
        try {
            if (null != str) {
                ret = Integer.parseInt(str);
            }
        } catch (NumberFormatException e) {
            Logger2.verbose("WhiteList", "[parserInt]xml wrong!");
        }
        return ret;
    }

    public static OrderedData[] parseWhiteSets(InputStream is) throws IOException,
            XmlPullParserException {
        XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = pullFactory.newPullParser();
        parser.setInput(is, "UTF-8");
        // Moves to the first start tag, skipping leading whitespace.
        parser.nextTag();
        int type = parser.getEventType();
        List<OrderedData> items = new ArrayList<>();
        Map<Integer, OrderedData> map = new HashMap<>();

        for (; type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            String tagName = parser.getName();
            // The outer match ignores case. The order read here applies to every seturl until the
            // matching end tag or the next whiteset start tag.
            if (tagName != null && "whiteset".equals(tagName.toLowerCase())) {
                int order = parseInt(parser.getAttributeValue(
                        null, "order"));
                order = order == -99 ? -1 : order;
                int type2 = parser.next();
                while (type2 != XmlPullParser.END_DOCUMENT) {
                    if (XmlPullParser.START_TAG == type2) {
                        String tagName2 = parser.getName();
                        if ("seturl".equals(tagName2)) {
                            // nextText reads the element's text; an empty text is skipped and
                            // creates no entry.
                            String url = parser.nextText();
                            if (TextUtils.isEmpty(url)) {
                                type2 = parser.next();
                                continue;
                            }
                            OrderedData item = new OrderedData(url, order);
                            map.put(url.toLowerCase().hashCode(), item);
                            items.add(item);
                        } else if ("whiteset".equals(tagName2)) {
                            break;
                        }
                    } else if (XmlPullParser.END_TAG == type2 && "whiteset".
                            equals(parser.getName())) {
                        break;
                    }
                    type2 = parser.next();
                }
                // When a set runs to the end of the document, the outer loop stops here instead of
                // calling next again.
                if (type2 == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            }
        }

        // The map is cleared and refilled even when no entries were found, so in that case it ends
        // up empty.
        if (filterMap != null) {
            filterMap.clear();
        } else {
            filterMap = new HashMap();
        }
        filterMap.putAll(map);
        // Example: the seturl texts "A/x" and "a/x" give an array of two entries but only one map
        // key.
        if (items.size() > 0) {
            return items.toArray(new OrderedData[0]);
        }
        Logger2.debug("WhiteList", "[parserWhiteFilterBlock]parse xml, but get 0 item!");
        return null;
    }
}
