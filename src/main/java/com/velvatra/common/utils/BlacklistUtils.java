/*
 * Loads a blacklist XML, either a newer copy read from a content provider or the copy bundled in
 * assets, into the static arrays and type codes below. It then copies those values into the
 * ignored_category_path table of a database seeded from assets, and into string sets in the
 * default shared preferences. updateBlacklistIfNeeded is the entry point: it compares the provider
 * version with the one stored in preferences, calls saveBlacklistToDb (which runs
 * parseBlacklistXml and then rebuildIgnoredDatabase), and then calls saveFilterConfigToPrefs. The
 * static fields are process-wide shared state, so the database and preference writers see parsed
 * data only after parseBlacklistXml has run in the same process. getUnknownFileTypes and
 * getRecentFilterFileTypes fall back to preferences when their fields are empty.
 */
package com.velvatra.common.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.velvatra.common.FileManagerStringIds;
import app.compat2.FeatureCompat;
import org.apache.commons.io.FilenameUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import app.animation.VolumeEnvironment;

/**
 * Parses the file manager blacklist and stores it in the ignored path database
 * and in the default shared preferences.
 */
public abstract class BlacklistUtils {
    private static final String TAG = "BlacklistParser";
    /**
     * Preference key for the last applied blacklist version; it stays 0 until a provider version
     * greater than the stored one is saved.
     */
    private static final String BLACKLIST_VERSION_KEY = "blacklist_version";
    /**
     * Provider queried by updateBlacklistIfNeeded; the row is picked by filtername and must expose
     * version and xml columns.
     */
    private static final String PROVIDER_URI = "content://com.nearme.romupdate.provider.db/update_list";

    /**
     * Filled from the extension_seven_list array; parseBlacklistXml replaces it only when that
     * array has at least one item, so an earlier value survives a parse that lacks it.
     */
    public static String[] sevenExtensions;
    /**
     * Filled from extension_eight_list under the same rule: it is replaced only by a non-empty
     * array.
     */
    public static String[] eightExtensions;
    /**
     * Filled from whichever unknown-file array name parseBlacklistXml picks from the feature flag;
     * getUnknownFileTypes reloads it from preferences when it is empty.
     */
    public static String[] unknownFileNames;
    /**
     * Set from the integer tag filter_unknown_no_suffix; keeps its previous value, 0 at start,
     * when the XML has no such tag.
     */
    public static int unknownNoSuffixFlag;

    /**
     * Type codes come from the middle colon-separated field of a marker item inside each category
     * array; for example, item text default_music_blacklist:7:x gives 7. Each stays 0 until such
     * an item is parsed, and getCategoryOfType returns them.
     */
    public static int musicType;
    public static int videoType;
    public static int photoType;
    public static int docType;
    public static int apkType;
    public static int zipType;

    /**
     * Per-category item lists from the XML; rebuildIgnoredDatabase writes each non-empty one into
     * the ignored table with its category id. docBlacklist also gathers the items of
     * more_doc_blacklist.
     */
    public static String[] musicBlacklist;
    public static String[] videoBlacklist;
    public static String[] photoBlacklist;
    public static String[] docBlacklist;
    public static String[] apkBlacklist;
    public static String[] zipBlacklist;

    /**
     * Extensions from the third field of the doc marker item, split on semicolons; a single entry
     * of none makes isDocBlacklisted return false for every path.
     */
    public static String[] docExtensions;
    /**
     * Recent-file filter extensions; parseBlacklistXml falls back to a built-in list when none
     * were read, and getRecentFilterFileTypes restores the value from preferences when it is
     * empty.
     */
    public static String[] recentFilterTypes;

    /**
     * Applies a newer blacklist when the provider reports one. Reading version from column 0 and
     * xml from column 1 relies on the projection order below.
     */
    public static void updateBlacklistIfNeeded(Context context) {
        int currBLVersion = 0;
        String xmlBLContent = null;
        String uriStr = PROVIDER_URI;
        String sharedPreferencesName = PreferenceManager.getDefaultSharedPreferencesName(context);
        // A missing key reads as 0, so on a first run any positive provider version counts as
        // newer.
        currBLVersion = PreferenceUtils.getInt(sharedPreferencesName, BLACKLIST_VERSION_KEY, 0);
        // Starts equal to the stored version, so a failed or empty query makes currBLVersion <
        // newVersion false.
        int newVersion = currBLVersion;
        String selection = "filtername=\"filemanager-blacklist\"";
        Uri uri = Uri.parse(uriStr);
        String[] projection = {"version", "xml"};
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, selection, null, null);
            // Only the first matching row is used; an empty cursor leaves xmlBLContent null and
            // the version unchanged.
            if (cursor != null && cursor.moveToFirst()) {
                xmlBLContent = cursor.getString(1);
                newVersion = cursor.getInt(0);
            }
        } catch (Exception e) {
            // keep the current version when the provider can't be read
        } finally {
            // Closed in finally so the cursor is released even when getString or getInt throws.
            if (cursor != null) {
                cursor.close();

            }
        }

        Logger2.debugWithTag(TAG, "configVer = " + newVersion + ", ver = " + currBLVersion);
        // update the blacklist and its stored version
        if (currBLVersion < newVersion) {
            // saveBlacklistToDb returns true whatever the parse outcome, so the new version is
            // stored whenever this branch runs; a null xml column makes it parse the bundled asset
            // instead.
            if (saveBlacklistToDb(context, xmlBLContent)) {
                PreferenceUtils.putValue(sharedPreferencesName, BLACKLIST_VERSION_KEY, newVersion);
            }
            // Runs after the parse so the preference sets mirror the static arrays just filled.
            saveFilterConfigToPrefs(context);
        } else if (currBLVersion < 2017082820) {
            saveBlacklistToDb(context, null);
            saveFilterConfigToPrefs(context);
        }

    }

    /**
     * Parses content when it is non-null, otherwise the bundled filemanager-blacklist.xml, then
     * rebuilds the ignored table from whatever the static arrays hold. Parse errors are logged and
     * swallowed, so the rebuild still runs with values from any earlier parse, and the method
     * returns true in every case.
     */
    public static boolean saveBlacklistToDb(Context context, String content) {
        try {
            // An empty but non-null string also takes this branch, and parseBlacklistXml then sets
            // no input on its parser.
            if (null != content) {
                Logger2.debugWithTag(TAG, "saveBlackListToDB xml != null");
                parseBlacklistXml(content, null);
            } else {
                // fall back to the blacklist bundled in assets
                Logger2.debugWithTag(TAG, "null == xml");
                InputStream xmlStream = context.getAssets().open("filemanager-blacklist.xml");
                try {
                    parseBlacklistXml(null, xmlStream);
                } finally {
                    // Closed in finally so the asset stream is released even when parsing throws.
                    xmlStream.close();
                }
            }
        } catch (Exception e) {
            Logger2.errorWithTag(TAG, "parser BlackList Xml fail e = " + e);
        }
        // Outside the try so the table is rebuilt even after a parse failure.
        rebuildIgnoredDatabase(context);
        return true;
    }

    /**
     * Copies the parsed arrays into string sets under fixed keys in the default preferences,
     * passed in one putAll call. Duplicate entries collapse in the sets, and a null array yields
     * an empty set that replaces whatever that key held.
     */
    public static void saveFilterConfigToPrefs(Context context) {
        Set sevenSet = new HashSet<String>();
        Set eightSet = new HashSet<String>();
        Set nineSet = new HashSet<String>();
        Set tenSet = new HashSet<String>();
        Set elevenSet = new HashSet<String>();
        Set unknownSet = new HashSet<String>();
        Set extensionsEightSet = new HashSet<String>();
        Set extensionsSevenSet = new HashSet<String>();
        Set recentFiltSet = new HashSet<String>();

        // A null or empty array leaves its set empty; the same pattern repeats for the three
        // arrays below, and the set keeps no item order.
        if (unknownFileNames != null) {
            int length = unknownFileNames.length;
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    unknownSet.add(unknownFileNames[i]);
                }
            }
        }

        if (eightExtensions != null) {
            int length = eightExtensions.length;
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    extensionsEightSet.add(eightExtensions[i]);
                }
            }
        }

        if (sevenExtensions != null) {
            int length = sevenExtensions.length;
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    extensionsSevenSet.add(sevenExtensions[i]);
                }
            }
        }

        if (recentFilterTypes != null) {
            int length = recentFilterTypes.length;
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    recentFiltSet.add(recentFilterTypes[i]);
                }
            }
        }

        String prefsName = PreferenceManager.getDefaultSharedPreferencesName(context);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("default_seven_list", sevenSet);
        map.put("default_eight_list", eightSet);
        map.put("default_nine_list", nineSet);
        map.put("default_ten_list", tenSet);
        map.put("default_eleven_list", elevenSet);
        // getUnknownFileTypes reads this key back, whichever XML array name filled
        // unknownFileNames.
        map.put("default_unknown_file", unknownSet);
        map.put("extension_eight_list", extensionsEightSet);
        map.put("extension_seven_list", extensionsSevenSet);
        // The same key getRecentFilterFileTypes reads back when recentFilterTypes is empty.
        map.put("filter_recent_files", recentFiltSet);
        PreferenceUtils.putAll(prefsName, map);
    }

    /**
     * Category ids: 1 photo, 2 music, 3 doc, 4 video, 16 apk, 32 zip.
     */
    public static int getCategoryOfType(int categoryType) {
        // Maps a category id to the type code parsed for that category; for example, 3 returns
        // docType, which is still 0 if no doc marker was parsed. Ids outside the listed set, such
        // as 8, return 0.
        switch (categoryType) {
            case 1:
                return photoType;
            case 2:
                return musicType;
            case 4:
                return videoType;
            case 3:
                return docType;
            case 16:
                return apkType;
            case 32:
                return zipType;
            default:
                return 0;
        }
    }

    /**
     * Reads from the string, or from the stream when the string is null or empty, and acts on
     * start tags. A string-array or integer start tag sets codeStr to its first attribute, and
     * that value stays in force for later item tags until the next such tag, so each item is filed
     * under the array that last opened. Lists are copied to the static fields only when non-empty.
     */
    public static void parseBlacklistXml(String xmlContent, InputStream inputStream)
            throws IOException, XmlPullParserException {
        String nameStr = null;
        String codeStr = null;
        ArrayList<String> musicList = new ArrayList<String>();
        ArrayList<String> videoList = new ArrayList<String>();
        ArrayList<String> photoList = new ArrayList<String>();
        ArrayList<String> docList = new ArrayList<String>();
        ArrayList<String> apkList = new ArrayList<String>();
        ArrayList<String> zipList = new ArrayList<String>();
        ArrayList<String> unknownList = new ArrayList<String>();
        ArrayList<String> etxtList = new ArrayList<String>();
        ArrayList<String> svenList = new ArrayList<String>();
        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = parserFactory.newPullParser();
        // The unknown-file array read depends on this flag: default_unknown_file_exp when it is
        // on, default_unknown_file otherwise.
        String unknownFileTypeTag = (FeatureCompat.isFlagCEnabled()) ? "default_unknown_file_exp"
                : "default_unknown_file";
        if (!TextUtils.isEmpty(xmlContent)) {
            parser.setInput(new StringReader(xmlContent));
        } else if (inputStream != null) {
            // Stream input is decoded as UTF-8.
            parser.setInput(inputStream, "UTF-8");
        }

        // Moves to the first start tag before the loop, so the root element is the first START_TAG
        // event handled.
        parser.nextTag();
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    nameStr = parser.getName();
                    if ("string-array".equals(nameStr)) {
                        // Attribute index 0 is used, so the identifying attribute must come first
                        // in the tag.
                        codeStr = parser.getAttributeValue(0);
                    }

                    if ("integer".equals(nameStr)) {
                        codeStr = parser.getAttributeValue(0);
                    }

                    if (codeStr != null) {

                        // In each category array, an item whose text contains the array name is a
                        // marker. Split on colons, exactly three parts give the type code in the
                        // middle; any other part count is ignored. All other item text goes into
                        // the category list. A non-numeric middle field throws
                        // NumberFormatException and ends the parse.
                        if ("default_music_blacklist".equals(codeStr)) {
                            if ("item".equals(nameStr)) {
                                // nextText consumes the item's text and its end tag, so
                                // parser.next() at the loop bottom moves past the item.
                                String temp = parser.nextText();
                                if (temp != null && temp.contains("default_music_blacklist")) {
                                    String[] types = temp.split(":");
                                    if (types.length == 3) {
                                        musicType = Integer.parseInt(types[1]);
                                    }
                                } else {
                                    musicList.add(temp);
                                }
                            }
                        } else if ("default_videos_blacklist".equals(codeStr)) {
                            if ("item".equals(nameStr)) {
                                String temp = parser.nextText();
                                if (temp != null && temp.contains("default_videos_blacklist")) {
                                    String[] types = temp.split(":");
                                    if (types.length == 3) {
                                        videoType = Integer.parseInt(types[1]);
                                    }
                                } else {
                                    videoList.add(temp);
                                }
                            }
                        } else if ("default_photo_blacklist".equals(codeStr)) {
                            if ("item".equals(nameStr)) {
                                String temp = parser.nextText();
                                if (temp != null && temp.contains("default_photo_blacklist")) {
                                    String[] types = temp.split(":");
                                    if (types.length == 3) {
                                        photoType = Integer.parseInt(types[1]);
                                    }
                                } else {
                                    photoList.add(temp);
                                }
                            }
                        } else if ("default_doc_blacklist".equals(codeStr)) {
                            if ("item".equals(nameStr)) {
                                String temp = parser.nextText();
                                if (temp != null && temp.contains("default_doc_blacklist")) {
                                    String[] types = temp.split(":");
                                    if (types.length == 3) {
                                        // Only the doc marker uses the third field; for example,
                                        // default_doc_blacklist:3:pdf;txt sets docType to 3 and
                                        // docExtensions to pdf and txt.
                                        docType = Integer.parseInt(types[1]);
                                        docExtensions = types[2].split(";");
                                    }
                                } else {
                                    docList.add(temp);
                                }

                            }
                        } else if ("default_apks_blacklist".equals(codeStr)) {
                            if ("item".equals(nameStr)) {
                                String temp = parser.nextText();
                                if (temp != null && temp.contains("default_apks_blacklist")) {
                                    String[] types = temp.split(":");
                                    if (types.length == 3) {
                                        apkType = Integer.parseInt(types[1]);
                                    }
                                } else {
                                    apkList.add(temp);
                                }

                            }
                        } else if ("default_zip_blacklist".equals(codeStr)) {
                            if ("item".equals(nameStr)) {
                                String temp = parser.nextText();
                                if (temp != null && temp.contains("default_zip_blacklist")) {
                                    String[] types = temp.split(":");
                                    if (types.length == 3) {
                                        zipType = Integer.parseInt(types[1]);
                                    }
                                } else {
                                    zipList.add(temp);
                                }
                            }
                        } else if (unknownFileTypeTag.equals(codeStr)) {
                            if ("item".equals(nameStr)) {
                                unknownList.add(parser.nextText());
                            }
                        } else if ("extension_eight_list".equals(codeStr)) {
                            if ("item".equals(nameStr)) {
                                etxtList.add(parser.nextText());
                            }
                        } else if ("extension_seven_list".equals(codeStr)) {
                            if ("item".equals(nameStr)) {
                                svenList.add(parser.nextText());
                            }
                        } else if ("filter_unknown_no_suffix".equals(codeStr)) {
                            // Reads the integer tag's own text. A non-numeric value throws and
                            // ends the parse before any list-backed array below is assigned, so
                            // those arrays keep their earlier values.
                            unknownNoSuffixFlag = Integer.parseInt(parser.nextText());
                        } else if ("filter_recent_files".equals(codeStr)) {
                            if ("item".equals(nameStr)) {

                                String temp = parser.nextText();
                                if (temp != null) {
                                    // Each item replaces recentFilterTypes entirely, so with
                                    // several items only the last counts; for example, db;txt
                                    // gives two entries.
                                    String[] types = temp.split(";");
                                    if (types.length > 0) {
                                        recentFilterTypes = types;
                                    }
                                }

                            }
                        } else if ("more_doc_blacklist".equals(codeStr)) {
                            if ("item".equals(nameStr)) {
                                String temp = parser.nextText();
                                // These items get no marker handling and are appended to the same
                                // list as the default_doc_blacklist items.
                                docList.add(temp);
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
            }
            // Also runs after nextText calls; the switch acts only on START_TAG events.
            eventType = parser.next();
        }
        // Copied out only when non-empty, so an XML lacking a category keeps the previous array
        // instead of clearing it.
        if (musicList.size() > 0) {
            musicBlacklist = musicList.toArray(new String[0]);
        }

        if (videoList.size() > 0) {
            videoBlacklist = videoList.toArray(new String[0]);
        }

        if (photoList.size() > 0) {
            photoBlacklist = photoList.toArray(new String[0]);
        }

        if (docList.size() > 0) {
            docBlacklist = docList.toArray(new String[0]);
        }

        if (apkList.size() > 0) {
            apkBlacklist = apkList.toArray(new String[0]);
        }

        if (zipList.size() > 0) {
            zipBlacklist = zipList.toArray(new String[0]);
        }

        if (unknownList.size() > 0) {
            unknownFileNames = unknownList.toArray(new String[0]);
        }
        if (etxtList.size() > 0) {
            eightExtensions = etxtList.toArray(new String[0]);
        }

        if (svenList.size() > 0) {
            sevenExtensions = svenList.toArray(new String[0]);
        }

        // Built-in fallback when no recent-filter item was read in this parse or an earlier one.
        if (recentFilterTypes == null || recentFilterTypes.length == 0) {
            String types = "db;dat;txt;log;xml;ind;prop";
            recentFilterTypes = types.split(";");
        }
    }

    /**
     * Only types 3 and 16 can be filtered: 3 defers to isDocBlacklisted, and 16 returns true when
     * FileExtensions.isApkFileName is false for the path. Every other type returns false.
     */
    public static boolean isFilteredByType(int oldFileType, String path) {
        switch (oldFileType) {
            case 3:
                return isDocBlacklisted(path);
            case 16:
                return hasExtension(path);
            default:
                break;
        }
        return false;
    }


    /**
     * Returns a new raw list; a null array gives an empty list rather than null.
     */
    public static ArrayList toList(String[] str) {
        ArrayList tab = new ArrayList();
        if (str != null) {
            Collections.addAll(tab, str);
        }
        return tab;
    }

    /**
     * Returns false when no doc extensions were parsed or the list is just none. Otherwise an
     * empty or null path counts as blacklisted, and a path matches when its extension equals an
     * entry, ignoring case. Example: entries pdf and txt with path /a/B.PDF give extension PDF,
     * which matches pdf.
     */
    public static boolean isDocBlacklisted(String oldPath) {
        boolean returnBool = false;

        if (docExtensions == null) {
            return false;
        } else {
            int length = docExtensions.length;
            if (length == 1 && !TextUtils.isEmpty(docExtensions[0]) && docExtensions[0].equals
                    ("none")) {
                return false;
            }

            if (TextUtils.isEmpty(oldPath)) {
                return true;
            }

            if (length > 0) {
                // getExtension takes the text after the last dot of the final name, so a.tar.gz
                // yields gz, and a name without a dot yields an empty string.
                String suffix = FilenameUtils.getExtension(oldPath);
                for (String ext : docExtensions) {
                    // Empty entries, such as one from a trailing semicolon, are skipped so they
                    // can't match an extensionless path.
                    if (!TextUtils.isEmpty(ext) && ext.equalsIgnoreCase(suffix)) {
                        returnBool = true;
                        break;
                    }
                }
            }
        }
        return returnBool;
    }

    /**
     * Returns the negation of FileExtensions.isApkFileName for the path.
     */
    public static boolean hasExtension(String oldPath) {
        if (FileExtensions.isApkFileName(oldPath)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True when the path has no extension, as with README, or when it is null, since getExtension
     * returns null for null and TextUtils.isEmpty treats null as empty.
     */
    public static boolean hasNoExtension(String oldPath) {
        String extensions = FilenameUtils.getExtension(oldPath);
        if (TextUtils.isEmpty(extensions)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a copy of unknownFileNames, loading it from the default_unknown_file preference when
     * the field is null or empty. The clone keeps callers from changing the shared array. The
     * result is null when neither source has values, and after a preference load the order follows
     * the stored set, not the XML.
     */
    public static String[] getUnknownFileTypes(Context context) {
        if (unknownFileNames == null || unknownFileNames.length == 0) {
            if (context != null) {
                String prefsName = PreferenceManager.getDefaultSharedPreferencesName(context);
                Set unknownSet = PreferenceUtils.getStringSet(prefsName, "default_unknown_file", null);
                if (unknownSet != null && unknownSet.size() > 0) {
                    unknownFileNames = (String[]) unknownSet.toArray(new String[0]);
                }
            } else {
                Logger2.errorWithTag(TAG, "context is null when getEightPaths");
            }
        }
        return null != unknownFileNames ? unknownFileNames.clone() : null;
    }

    /**
     * Uses the same lazy fallback with the filter_recent_files key. Because parseBlacklistXml
     * always fills in the built-in list, the preference is read only when no parse has run in this
     * process.
     */
    public static String[] getRecentFilterFileTypes(Context context) {
        if (recentFilterTypes == null || recentFilterTypes.length == 0) {
            if (context != null) {

                String prefsName = PreferenceManager.getDefaultSharedPreferencesName(context);
                Set recentFilterSet = PreferenceUtils.getStringSet(prefsName,
                        "filter_recent_files", null);
                if (recentFilterSet != null && recentFilterSet.size() > 0) {
                    recentFilterTypes = (String[]) recentFilterSet.toArray(new String[0]);
                }
            } else {
                Logger2.errorWithTag(TAG, "context is null when getRecentFilterFileType");
            }
        }
        return recentFilterTypes != null ? recentFilterTypes.clone() : null;
    }

    /**
     * Inserts one row per path with the given category id, and _id counts from 1 within each call.
     * The first insert that throws is logged and the rest of this array is skipped. A null array
     * throws before the try is reached.
     */
    public static void insertIgnoredPaths(String[] oldPaths, int categoryType,
                                          SQLiteDatabase database) {
        for (int i = 0; i < oldPaths.length; i++) {
            try {
                ContentValues values = new ContentValues();
                values.put("_id", i + 1);
                values.put("ignored_path", oldPaths[i]);
                values.put("category_type", categoryType);
                // SQLiteDatabase.insert returns -1 instead of throwing on a constraint conflict,
                // so such a row is dropped and the loop continues.
                database.insert("ignored_category_path", null, values);
            } catch (Exception e) {
                Logger2.errorWithTag(TAG, "insertIgnoredDatabase e = " + e);
                return;
            }

        }
    }

    /**
     * Deletes every row; a failure is logged, not thrown, so the inserts that follow still run.
     */
    public static void clearIgnoredTable(SQLiteDatabase database) {
        try {
            database.delete("ignored_category_path", null, null);
        } catch (Exception e) {
            Logger2.errorWithTag(TAG, "deleteIgnoredDatabase e = " + e);
        }
    }

    /**
     * Opens the database named by a string resource in the data directory's databases folder,
     * seeding it from the asset of the same name when the file is missing or empty. The table is
     * cleared and refilled only when at least one category array has entries, so a parse that
     * produced none leaves the existing rows in place.
     */
    public static void rebuildIgnoredDatabase(Context context) {
        String dbFileName = context.getResources().getString(FileManagerStringIds.resourceFile);
        String dbPath = VolumeEnvironment.getDataDirPath(context, new String[]{"databases", dbFileName});
        SQLiteDatabase database = null;
        try {
            // File.length is 0 for a missing file as well as an empty one, so this check covers
            // both.
            if (new File(dbPath).length() <= 0) {
                copyAssetsFileToData(context, dbPath, dbFileName);
            }
            // Checked again because copyAssetsFileToData logs its errors instead of throwing.
            if (new File(dbPath).length() <= 0) {
                Logger2.errorWithTag(TAG, "original db not exist!");
                return;
            }
            database = SQLiteDatabase.openDatabase(dbPath, null,
                    SQLiteDatabase.OPEN_READWRITE);
            if ((musicBlacklist != null && musicBlacklist.length > 0)
                    || (videoBlacklist != null && videoBlacklist.length > 0)
                    || (photoBlacklist != null && photoBlacklist.length > 0)
                    || (docBlacklist != null && docBlacklist.length > 0)
                    || (apkBlacklist != null && apkBlacklist.length > 0)
                    || (zipBlacklist != null && zipBlacklist.length > 0)) {
                // Cleared first so rows from an earlier blacklist don't remain beside the new
                // ones.
                clearIgnoredTable(database);
                // These category ids match getCategoryOfType: music 2, video 4, photo 1, doc 3,
                // apk 16, zip 32.
                if (musicBlacklist != null && musicBlacklist.length > 0) {
                    insertIgnoredPaths(musicBlacklist, 2,
                            database);
                }
                if (videoBlacklist != null && videoBlacklist.length > 0) {
                    insertIgnoredPaths(videoBlacklist, 4,
                            database);
                }
                if (photoBlacklist != null && photoBlacklist.length > 0) {
                    insertIgnoredPaths(photoBlacklist, 1,
                            database);
                }
                if (docBlacklist != null && docBlacklist.length > 0) {
                    insertIgnoredPaths(docBlacklist, 3, database);
                }
                if (apkBlacklist != null && apkBlacklist.length > 0) {
                    insertIgnoredPaths(apkBlacklist, 16, database);
                }
                if (zipBlacklist != null && zipBlacklist.length > 0) {
                    insertIgnoredPaths(zipBlacklist, 32, database);
                }
            }
        } catch (Exception e) {
            Logger2.errorWithTag(TAG, "operateIgnoredDatabase e = " + e);
        } finally {
            // Closed on every path once opened, including when an insert throws.
            if (database != null)
                database.close();
        }

    }

    /**
     * Copies the asset named fileName into dbPath in 1 KB chunks, creating the parent directory
     * first. Errors are logged rather than thrown, so callers must check the target file
     * afterwards, as rebuildIgnoredDatabase does.
     */
    public static void copyAssetsFileToData(Context context, String dbPath, String fileName) {

        Logger2.debugWithTag(TAG, "copyAssetsDbFileToDataDb " + fileName + " to " + dbPath);
        // Strips the separator plus the file name; for example, /data/x/databases/a.db with a.db
        // gives /data/x/databases. replace removes every occurrence of that text in the path.
        String destDir = dbPath.replace(File.separator + fileName, "");
        File destDbDir = new File(destDir);
        if (!destDbDir.exists()) {
            boolean destDirExist = destDbDir.mkdirs();
            if (!destDirExist) {
                Logger2.errorWithTag(TAG, "copyAssetsDbFileToDataDb: cannot create directory.");
                return;
            }
        }

        // The result equals dbPath when dbPath ends with the separator and fileName.
        File originDbFile = new File(destDbDir, fileName);
        InputStream inStream = null;
        FileOutputStream fileOutStream = null;
        try {
            inStream = context.getAssets().open(fileName);
            fileOutStream = new FileOutputStream(originDbFile);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, and each write copies only the bytes actually
            // read.
            while (-1 != (length = inStream.read(buffer))) {
                fileOutStream.write(buffer, 0, length);
            }
            fileOutStream.flush();
        } catch (Exception e) {
            Logger2.warnWithTag(TAG, e.getMessage());
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output close.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    Logger2.warnWithTag(TAG, e.getMessage());
                }
            }
            if (fileOutStream != null) {
                try {
                    fileOutStream.close();
                } catch (IOException e) {
                    Logger2.warnWithTag(TAG, e.getMessage());
                }
            }
        }
    }
}
