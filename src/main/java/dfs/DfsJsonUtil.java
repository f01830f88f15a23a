/*
 * Parses JSON arrays into lists with one shared Gson instance, using TypeToken to keep the generic
 * element type.
 */
package dfs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.dfs.imp.FileInfo;

import java.lang.reflect.Type;
import java.util.List;

public abstract class DfsJsonUtil {
    public static final Gson gson = new Gson();

    public static List<FileInfo> parseFileInfoList(String json) {
        // The anonymous TypeToken subclass keeps List<FileInfo> at runtime, so Gson builds
        // FileInfo elements instead of maps.
        Type type = new TypeToken<List<FileInfo>>() {}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * With Object elements, Gson falls back to its default mapping, giving JSON objects as maps
     * and numbers as Double.
     */
    public static List<Object> parseObjectList(String json) {
        Type type = new TypeToken<List<Object>>() {}.getType();
        return gson.fromJson(json, type);
    }
}
