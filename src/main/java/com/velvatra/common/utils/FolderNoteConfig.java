/*
 * Holds folder notes: a descriptive string per folder, with optional zh-CN and zh-TW variants,
 * kept in an in-memory map filled when the singleton is built. The constructor calls initialize,
 * which parses the update provider's XML for configFilterName when it is newer, and otherwise the
 * bundled asset configFileName. Both sources go through parseXml, which fills folderNotes and
 * updates the static configVersion and defaultAlbumPath. getNote then looks up a normalized,
 * lowercased path and returns the note for the current locale. The version and the album path are
 * persisted through PreferenceUtils.
 */
package com.velvatra.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import app.animation.VolumeEnvironment;
import app.compat2.FeatureCompat;

import com.velvatra.common.MyApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FolderNoteConfig {

    // mark : Singleton
    public static final String configFileName = FeatureCompat.isExpVersion() ? "folder_note_config_exp.xml" : "folder_note_config.xml";
    public static final String configFilterName = FeatureCompat.isExpVersion() ? "filemanager_folder_note_config_exp" : "filemanager_folder_note_config";

    /**
     * Replaced by parseXml when the XML has a myalbums_default_path element; persisted by
     * saveDefaultAlbumPath.
     */
    public static String defaultAlbumPath = "/DCIM/MyAlbums";
    /**
     * Set from the XML's version element during parseXml; stays 0 if none has been read.
     */
    public static int configVersion = 0;

    /**
     * internal class to hold single instance
     */
    public abstract static class InstanceHolder {
        /**
         * Built when InstanceHolder is first used, which runs the constructor and with it the
         * whole config load on that thread.
         */
        public static FolderNoteConfig instance = new FolderNoteConfig();

        public static FolderNoteConfig getInstance() {
            return instance;
        }

    }

    /**
     * Store folder note info
     */
    public static class FolderNoteEntry {
        /**
         * Keeps the folder attribute as written; the map key is the normalized, lowercased form.
         */
        public String path;
        public String note;
        public String noteZhCn;
        public String noteZhTw;

        public String getNote() {
            return note;
        }

        /**
         * Chinese in HK or TW gets the traditional variant, and any other Chinese locale gets the
         * simplified one. Example: zh-SG → noteZhCn. All other languages get note. A missing
         * variant returns null, with no fallback to note.
         */
        public String getLocalizedNote() {
            String area = Locale.getDefault().getCountry();
            if ("zh".equals(Locale.getDefault().getLanguage())) {
                if ("HK".equals(area) || "TW".equals(area)) {
                    return getNoteZhTw();
                } else {
                    return getNoteZhCn();
                }
            } else {
                return getNote();
            }
        }

        public String getNoteZhCn() {
            return noteZhCn;
        }

        public String getNoteZhTw() {
            return noteZhTw;
        }

        @Override
        public String toString() {
            return "folder-note=[" + path + ", " + note + ", " + noteZhCn + ", " + noteZhTw + "]";
        }
    }

    public final Context appContext;
    // Mapping:
    // K : location represent in String.
    // V : The reference to FolderNoteEntry
    public HashMap folderNotes = new HashMap();

    public FolderNoteConfig() {
        // parseXml opens the bundled asset through this context.
        this.appContext = MyApplication.getAppContext();
        initialize(appContext);
    }

    /**
     * Gets the instance of this class.
     */
    public static FolderNoteConfig getInstance() {
        return InstanceHolder.getInstance();
    }

    public static void saveDefaultAlbumPath() {
        PreferenceUtils.putValue("myalbums_default_path", "myalbums_default_path", defaultAlbumPath);
    }

    public static void saveConfigVersion(int version) {
        PreferenceUtils.putValue("folder_note_config", "folder_note_config", version);
    }
    /**
     * Gets the note string of a folder.
     *
     * @param path
     *          Path of the folder whose note is requested.
     * @return
     *          The folder note string or null;
     */
    public String getNote(String path) {
        // A null or empty path returns null without a lookup.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        String sep = File.separator;

        // Normalizes to the key form: 'DCIM/Camera' becomes '/DCIM/Camera/', then '/dcim/camera/'
        // after lowercasing.
        if (!path.startsWith(sep)) {
            path = sep + path;
        }

        if (!path.endsWith(sep)) {
            path = path + sep;
        }

        // parseXml adds only a trailing separator to keys, so a stored folder matches here only if
        // its attribute already begins with one.
        FolderNoteEntry note = (FolderNoteEntry)this.folderNotes.get(path.toLowerCase());

        return note != null ? note.getLocalizedNote() : null;
    }

    /**
     * Initializes the folder notes from the rom update provider or from the bundled asset file.
     */
    public void initialize(Context context) {

        String xmlContent = null;
        // Saved version, or 0 when none is stored; xmlVersion starts equal to it so a missing row
        // never counts as newer.
        int localVersion = PreferenceUtils.getInt("folder_note_config", "folder_note_config", 0);
        int xmlVersion = localVersion;

        String[] projection = new String[] {"version", "xml"};
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse("content://" + "com.nearme.romupdate.provider.db" + "/" + "update_list");
            String selection = "filtername=\"" + configFilterName + "\"";
            cursor = resolver.query(uri, projection, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 is the version and column 1 the XML text, in projection order.
                xmlContent = cursor.getString(1);
                xmlVersion = cursor.getInt(0);
            }
        } catch (Exception e) {
            // Any query error discards content read so far, so the asset branch runs instead.
            xmlContent = null;
            Logger2.errorWithTag("FolderNote", "initialize: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger2.debugWithTag("FolderNote", "initialize xmlVer = " + xmlVersion + ", localVer = " + localVersion);
        // Provider XML is used when its version is newer than the saved one, or when both are 0.
        // Example: saved 3, provider 5 → provider XML; saved 5, provider 5 → bundled asset.
        if (xmlContent != null && (localVersion < xmlVersion || (localVersion == 0 && xmlVersion == 0))) {
            try {
                InputStream is = null;
                File pref = new File(VolumeEnvironment.getDataDirPath(context, "shared_prefs", configFileName));
                // A prefs file that exists but cannot be deleted stops this branch before any
                // parsing.
                if (pref.exists() && !pref.delete()) {
                    Logger2.errorWithTag("FolderNote", "initialize delete error");
                    return;
                }
                // Non-empty content is parsed from a string; empty content makes parseXml fall
                // back to the asset.
                parseXml(context, xmlContent, is);
                // Only the album path is persisted on this branch; configVersion is not saved
                // here.
                saveDefaultAlbumPath();
            } catch (IOException e) {
                Logger2.errorWithTag("FolderNote", "initialize IOException " + e.getMessage());
            }catch (NumberFormatException e) {
                Logger2.errorWithTag("FolderNote", "initialize NumberFormatException" + e.getMessage());
            } catch (Exception e) {
                Logger2.errorWithTag("FolderNote", "initialize " + e.getMessage());
            }
        } else {
            try {
                InputStream inputStream = null;
                File pref = new File(VolumeEnvironment.getDataDirPath(context, "shared_prefs", configFileName));
                // Unlike the provider branch, a failed delete is only logged and parsing goes on.
                if (pref.exists() && !pref.delete()) {
                    Logger2.errorWithTag("FolderNote", "initialize delete error");
                }
                // Null content makes parseXml open the bundled asset; the version read from it is
                // saved next.
                parseXml(context, null, inputStream);
                saveConfigVersion(configVersion);
                saveDefaultAlbumPath();
            } catch (IOException e) {
                Logger2.errorWithTag("FolderNote", "initialize IOException " + e.getMessage());
            }catch (NumberFormatException e) {
                Logger2.errorWithTag("FolderNote", "initialize NumberFormatException" + e.getMessage());
            } catch (Exception e) {
                Logger2.errorWithTag("FolderNote", "initialize " + e.getMessage());
            }
        }
    }

    public final void parseXml(Context context, String xmlContent, InputStream is) throws IOException{
        VolumeEnvironment.resolveExternalSdDir(context);
        try {
            XmlPullParser parser = Xml.newPullParser();

            // String input takes priority; otherwise the asset configFileName is opened through
            // appContext, read as UTF-8 and closed in finally.
            if (!TextUtils.isEmpty(xmlContent)) {
                parser.setInput(new StringReader(xmlContent));
            } else {
                is = this.appContext.getAssets().open(configFileName);
                parser.setInput(is, "UTF-8");
            }
            int eventType = XmlPullParser.START_DOCUMENT;
            String tag = null;

            // Advances to the root start tag; the next loop steps past it, so the root element
            // itself is never matched by name.
            while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.START_TAG) {
                eventType = parser.next();
            }

            // next() yields only start tags, end tags, text and end of document, so after this
            // skip every remaining event is a start tag.
            while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.END_TAG || eventType == XmlPullParser.TEXT) {
                    continue;
                }
                tag = parser.getName();
                if ("version".equals(tag)) {
                    // A non-numeric version throws NumberFormatException, which the generic
                    // handler below logs; entries added before it stay in folderNotes.
                    configVersion = Integer.parseInt(parser.nextText());
                    continue;
                } else if ("myalbums_default_path".equals(tag)) {
                    defaultAlbumPath = parser.nextText();
                    continue;
                }

                if ("item".equals(tag)) {
                    String folder = parser.getAttributeValue(null, "folder");
                    // Items without a folder attribute are skipped.
                    if (TextUtils.isEmpty(folder)) {
                        continue;
                    }
                    String note = parser.getAttributeValue(null, "note");
                    String noteZhCn = parser.getAttributeValue(null, "note-zh-rCN");
                    String noteZhTw = parser.getAttributeValue(null, "note-zh-rTW");
                    String MAIN_BRAND = "Acme";
                    String SUB_BRAND = "Nova";
                    // On the sub-brand build, each note variant has the main brand string replaced
                    // by the sub-brand one; replaceAll treats the brand as a regex pattern.
                    if (FeatureUtils.isSubBrand()) {
                        if (note != null && note.contains(MAIN_BRAND)) {
                            note = note.replaceAll(MAIN_BRAND, SUB_BRAND);
                        }
                        if (noteZhCn != null && noteZhCn.contains(MAIN_BRAND)) {
                            noteZhCn = noteZhCn.replaceAll(MAIN_BRAND, SUB_BRAND);
                        }
                        if (noteZhTw != null && noteZhTw.contains(MAIN_BRAND)) {
                            noteZhTw = noteZhTw.replaceAll(MAIN_BRAND, SUB_BRAND);
                        }
                    }
                    FolderNoteEntry entry = new FolderNoteEntry();

                    entry.path = folder;
                    entry.note = note;
                    entry.noteZhCn = noteZhCn;
                    entry.noteZhTw = noteZhTw;

                    String sep = File.separator;
                    // Only a trailing separator is added: 'DCIM/Camera' is stored under
                    // 'dcim/camera/'.
                    if (!folder.endsWith(sep)) {
                        folder = folder + sep;
                    }

                    Logger2.debugWithTag("FolderNote", "parserXml folder: " + folder);

                    // A later item with the same lowercased folder replaces the earlier one.
                    folderNotes.put(folder.toLowerCase(), entry);
                    continue;
                }
            }
        } catch (XmlPullParserException e) {
            // Parse and read errors are logged, not rethrown; entries added before the error
            // remain in folderNotes.
            Logger2.warnWithTagAndThrowable("FolderNote", "Error reading historical recrod file: " + configFileName, e);
        } catch (IOException e) {
            Logger2.warnWithTagAndThrowable("FolderNote", "Error reading historical recrod file: " + configFileName, e);
        } catch (Exception e) {
            Logger2.warnWithTagAndThrowable("FolderNote", "[updateDB]", e);
        } finally {
            // An IOException from this close is the only one that reaches the caller.
            if (is != null) {
                is.close();
            }
        }
    }
}
