package json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import app.logging.Logger2;

/**
 * Gson reading for the cloud-kit SDK: text that does not parse gives null.
 */
public final class JsonUtil {
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static Object fromJson(String json, Class<?> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            Logger2.error("JsonUtil", "fromJson " + cls.getSimpleName() + " failed: " + e.getMessage());
            return null;
        }
    }
}
