/*
 * Maintains a whitelist config stored in the preferences named filemanager_whitelist and exposes
 * its document format list. initialize chooses between the update provider's XML row and the
 * bundled filemanager_whitelist.xml asset, comparing versions with the saved one and a fixed
 * minimum. parseXml reads the chosen XML, sets the static version, may call setCloseWpsPreview,
 * and writes the file filter entries and the document format string with PreferenceUtils.putAll.
 * getDocumentFormats reads that string back, splits it on ':' and caches the result in
 * documentFormats.
 */
package com.velvatra.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.animation.CategoryHelper;
import app.animation.VolumeEnvironment;

import com.velvatra.common.MyApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class WhiteListParser {

    /**
     * Filled on first use by getDocumentFormats; an empty list is treated like null and loaded
     * again.
     */
    public static ArrayList documentFormats = null;
    /**
     * Last value of the XML's version element; initialize saves it after parsing the asset.
     */
    public static int version = 0;
    /**
     * Cleared at the start of each parseXml call.
     */
    public static List fileFilterList = new ArrayList();

    public static ArrayList getDocumentFormats() {
        if (WhiteListParser.documentFormats == null || WhiteListParser.documentFormats.size() == 0) {
            Context app = MyApplication.getAppContext();
            String docFormatString = loadDocumentFormatString(app);
            if (docFormatString != null) {
                try {
                    // Example: a stored 'pdf:doc' becomes the list [pdf, doc].
                    String[] mimeTypes = docFormatString.split(":");
                    WhiteListParser.documentFormats = new ArrayList(Arrays.asList(mimeTypes));
                } catch (Exception e) {
                    Logger2.debugWithTag("WhiteListParser", "initDocumentFormatData error");
                    WhiteListParser.documentFormats = new ArrayList(Arrays.asList(CategoryHelper.DOC_EXTENSIONS));
                }
            } else {
                // With no stored string, the list falls back to CategoryHelper.DOC_EXTENSIONS.
                WhiteListParser.documentFormats = new ArrayList(Arrays.asList(CategoryHelper.DOC_EXTENSIONS));
            }
        }
        return WhiteListParser.documentFormats;
    }

    public static String loadDocumentFormatString(Context app) {
        // A null context returns null without touching preferences, which sends getDocumentFormats
        // to its defaults.
        if (app == null) {
            return null;
        }
        String pref = "filemanager_whitelist";
        String key = "document_format_string";
        // Null until parseXml has stored this key.
        return PreferenceUtils.getString(pref, key, null);
    }

    public static void initialize(Context context) {
        // Saved version, or 0 when none is stored; xmlVersion starts equal to it so a missing row
        // never counts as newer.
        int localVersion = PreferenceUtils.getInt("filemanager_whitelist", "filemanager_whitelist", 0);
        int xmlVersion = localVersion;
        String xmlContent = null;
        String[] projection = new String[]{"version", "xml"};
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse("content://" + "com.nearme.romupdate.provider.db" + "/" + "update_list");
            String selection = "filtername=\"filemanager_file_customization_whitelist\"";
            Cursor cursor2 = resolver.query(uri, projection, selection, null, null);
            cursor = cursor2;
            // Only the first matching row is read: column 0 is the version and column 1 the XML.
            if (cursor != null && cursor.moveToFirst()) {
                xmlContent = cursor.getString(1);
                xmlVersion = cursor.getInt(0);
            }
        } catch (Exception e) {
            xmlContent = null;
            Logger2.errorWithTag("WhiteListParser", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger2.debugWithTag("WhiteListParser", "initialize xmlVer = " + xmlVersion + ", localVer = " + localVersion);
        // Provider XML is applied only when it is newer than the saved version and at least the
        // fixed minimum, or when both versions are 0. Example: saved 0 with the provider at the
        // minimum → applied; saved 0 with the provider below it → the asset branch below.
        if (xmlContent != null && ((localVersion < xmlVersion && xmlVersion >= 2022010410) || (localVersion == xmlVersion && xmlVersion == 0))) {
            try {
                File pref = new File(VolumeEnvironment.getDataDirPath(context, "shared_prefs", "filemanager_whitelist.xml"));
                // The provider branch gives up if the old prefs file cannot be deleted; the asset
                // branch only logs that case.
                if (pref.exists() && !pref.delete()) {
                    Logger2.errorWithTag("WhiteListParser", "delete error");
                    return;
                }
                parseXml(xmlContent, null);
                // Saves the provider row's version, not the version element parsed from its XML.
                saveVersion(xmlVersion);
            } catch (XmlPullParserException e2) {
                Logger2.errorWithTag("WhiteListParser", e2.getMessage());
            } catch (IOException e3) {
                Logger2.errorWithTag("WhiteListParser", e3.getMessage());
            } catch (Exception e4) {
                Logger2.errorWithTag("WhiteListParser", "parserXml " + e4.getMessage());
            }
        } else if (localVersion < 2022010410) {
            AssetManager assetManager = context.getAssets();
            try {
                File pref2 = new File(VolumeEnvironment.getDataDirPath(context, "shared_prefs", "filemanager_whitelist.xml"));
                if (pref2.exists() && !pref2.delete()) {
                    Logger2.errorWithTag("WhiteListParser", "delete error");
                }
                InputStream is = assetManager.open("filemanager_whitelist.xml");
                try {
                    if (is != null) {
                        parseXml(null, is);
                        // Saves the version element parsed from the asset; without one, version
                        // keeps its earlier value, which starts at 0.
                        saveVersion(version);
                    }
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
            } catch (XmlPullParserException e5) {
                Logger2.errorWithTag("WhiteListParser", e5.getMessage());
            } catch (IOException e6) {
                Logger2.errorWithTag("WhiteListParser", e6.getMessage());
            } catch (Exception e7) {
                Logger2.errorWithTag("WhiteListParser", "parserXml " + e7.getMessage());
            }
        }
    }

    public static void parseXml(String xml, InputStream is) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        ArrayList<String> fileFilter_config_list = new ArrayList<>();
        // fileFilterList is cleared, while filter items are gathered into the local list instead.
        fileFilterList.clear();
        // String input takes priority over the stream.
        if (!TextUtils.isEmpty(xml)) {
            parser.setInput(new StringReader(xml));
        } else if (is != null) {
            parser.setInput(is, "UTF-8");
        }
        // Moves to the root start tag, so the loop begins on it.
        parser.nextTag();
        String document_format_id = null;
        String document_format_info = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (XmlPullParser.START_TAG == event) {
                String name = parser.getName();
                if ("string-array".equals(name)) {
                    // The first attribute of each string-array, whatever its name, becomes the
                    // current array id and stays in effect until the next string-array start tag.
                    document_format_id = parser.getAttributeValue(0);
                } else if ("version".equals(name)) {
                    version = Integer.parseInt(parser.nextText());
                } else if ("isWpsClose".equals(name) && Integer.parseInt(parser.nextText()) == 1) {
                    WpsSettings.setCloseWpsPreview(true);
                }
                if (document_format_id != null) {
                    if ("default_files_filter_config".equals(document_format_id)) {
                        if ("item".equals(name)) {
                            // Items under default_files_filter_config are collected in document
                            // order.
                            fileFilter_config_list.add(parser.nextText());
                        }
                    } else if ("default_document_format".equals(document_format_id) && "item".equals(name)) {
                        // For default_document_format, each item overwrites document_format_info,
                        // so only the last one is kept.
                        document_format_info = parser.nextText();
                    }
                }
            }
        }
        Map m = new HashMap();
        if (fileFilter_config_list.size() > 0) {
            for (String config : fileFilter_config_list) {
                // Each collected config is passed to CategoryHelper.parseVideoFilterConfig
                // together with the shared map m.
                CategoryHelper.parseVideoFilterConfig(m, config);
            }
        }
        // Stored under the key that loadDocumentFormatString reads; the cached documentFormats
        // list is not refreshed here.
        m.put("document_format_string", document_format_info);
        PreferenceUtils.putAll("filemanager_whitelist", m);
    }

    public static void saveVersion(int newVersion) {
        PreferenceUtils.putValue("filemanager_whitelist", "filemanager_whitelist", newVersion);
    }
}
