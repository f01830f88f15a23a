/*
 * Keeps the category view app config stored in preferences in step with a versioned source.
 * loadConfig reads the update provider's update_list row for this config's filter name and
 * compares its version with the one saved under app_config_version. It then parses either the
 * provider's blob or the bundled asset of the same name. Both paths end in parseJsonConfig, which
 * writes the parsed entries with PreferenceUtils.putAll and records the version, or calls
 * rollbackVersion when an IOException is raised.
 */
package com.velvatra.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.JsonReader;

import app.animation.VolumeEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

// Loads the category view app config from the rom update provider or from the bundled asset
public abstract class CategoryAppConfigLoader {

    private static final String APP_CONFIG_FILTER_NAME = "filemanager_category_view_app_config";

    public static void loadConfig(Context context) {
        // Saved version, or 0 when none is stored; xmlVersion starts equal to it so a missing
        // provider row never counts as newer.
        int localVersion = PreferenceUtils.getInt("filemanager_category_view_app_config", "app_config_version", 0);
        byte[] xmlContent = null;
        int xmlVersion = localVersion;

        String[] projection = new String[] { "version", "binary" };
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = Uri.parse("content://" + "com.nearme.romupdate.provider.db" + "/" + "update_list");
            String selection = "filtername=\"" + APP_CONFIG_FILTER_NAME + "\"";
            cursor = resolver.query(uri, projection, selection, null, null);
            // Only the first matching row is read: column 0 is the version and column 1 the blob,
            // in projection order.
            if (cursor != null && cursor.moveToFirst()) {
                xmlContent = cursor.getBlob(1);
                xmlVersion = cursor.getInt(0);
            }
        } catch (Exception e) {
            // Any query failure is logged and treated like a missing row, so xmlContent stays
            // null.
            Logger2.errorWithTag("CategoryAppConfig", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger2.debugWithTag("CategoryAppConfig", "initialize xmlVer = " + xmlVersion + ", localVer = " + localVersion);
        // The provider blob is applied when its version is newer than the saved one, or when both
        // are 0. Example: saved 5, provider 7 → parse the blob; saved 7, provider 7 → go on to the
        // else-if check.
        if (xmlContent != null && (localVersion < xmlVersion || (localVersion == xmlVersion && xmlVersion == 0))) {
            try {
                // remove old xml firstly
                File pref = new File(VolumeEnvironment.getDataDirPath(context, "shared_prefs", APP_CONFIG_FILTER_NAME + ".xml"));
                // If the old prefs file exists and cannot be deleted, the update is abandoned and
                // the saved version is left as it was.
                if (pref.exists() && !pref.delete()) {
                    Logger2.errorWithTag("CategoryAppConfig", "delete error");
                    return;
                }
                parseJsonConfig(xmlVersion, new ByteArrayInputStream(xmlContent));
            } catch (Exception e) {
                Logger2.errorWithTag("CategoryAppConfig", e.getMessage());
                // On failure the asset is parsed and stamped with the old local version, so the
                // provider row still reads as newer on a later run.
                loadAssetConfig(context, localVersion);
            }
        } else if (localVersion < 2024091211) {
            Logger2.debugWithTag("CategoryAppConfig", "initialize config file ver = " + 2024091211);
            loadAssetConfig(context, 2024091211);
        }
    }

    /**
     * Opens the asset named after the filter and hands it to parseJsonConfig with localVersion as
     * the version to save; an IOException on open is only logged.
     */
    public static void loadAssetConfig(Context context, int localVersion) {
        AssetManager assetManager = context.getAssets();
        InputStream is = null;
        try {
            Logger2.debugWithTag("CategoryAppConfig","open filemanager_category_view_app_config");
            is = assetManager.open(APP_CONFIG_FILTER_NAME);
            parseJsonConfig(localVersion, is);
        } catch (IOException err) {
            Logger2.errorWithTag("CategoryAppConfig", err.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }
    
    /**
     * Expects a JSON array of objects made of name/string pairs. Example:
     * [{"region":"IN","a":"1","b":"2"}] stores a→1 and b→2 plus IN→"a#b". All objects share one
     * map, so a name repeated in a later object overwrites the earlier value.
     */
    public static void parseJsonConfig(int version, InputStream inputStream) {
        // saves the parsed entries to the shared preferences
        BufferedReader reader = null;
        JsonReader jsonReader = null;
        try{
            reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            jsonReader = new JsonReader(reader);
            jsonReader.beginArray();
            Map hashMap = new HashMap();
            while (jsonReader.hasNext()) {
                jsonReader.beginObject();
                String region = "";
                String pkg = "";
                // flag marks the first non-region name, which is added to pkg without a leading
                // '#'.
                boolean flag = true;
                while (jsonReader.hasNext()) {
                    String key = jsonReader.nextName();
                    String val = jsonReader.nextString();
                    // The region pair is held aside and is not stored under its own name.
                    if (("region").equals(key)) {
                        region = val;
                        continue;
                    } else if (flag) {
                        pkg += key;
                        flag = false;
                    } else {
                        pkg += "#"+key;
                    }
                    hashMap.put(key, val);
                }
                // the region maps to the '#'-joined names of the other entries
                hashMap.put(region, pkg);
                jsonReader.endObject();
            }
            // Entries are written before endArray checks the closing bracket; saveVersion runs
            // only if that check also succeeds.
            PreferenceUtils.putAll("filemanager_category_view_app_config", hashMap);
            jsonReader.endArray();
            saveVersion(version);
        } catch (IOException e) {
            Logger2.errorWithTag("CategoryAppConfig", e.getMessage());
            rollbackVersion();
        } finally {
            try {
                if (reader != null) {
                    jsonReader.close();
                }
            } catch (IOException e) {
                Logger2.errorWithTag("CategoryAppConfig", e.getMessage());
            }
        }
        Logger2.debugWithTag("CategoryAppConfig", "parseJson return result");
    }

    public static void rollbackVersion() {
        // Stores the currently saved version minus one; with nothing saved this gives -1.
        int ver = PreferenceUtils.getInt("filemanager_category_view_app_config", "app_config_version", 0);
        saveVersion(ver-1);
    }

    public static void saveVersion(int version) {
        PreferenceUtils.putValue("filemanager_category_view_app_config", "app_config_version", version);
    }
}
