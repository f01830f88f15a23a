/*
 * Holds a list of FrameTag entries and converts it to and from a JSON object whose frameTagList
 * key holds an array; parsing hands each element to FrameTag.fromJson.
 */
package app.frametag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrameTagList {

    public List frameTags = new ArrayList();

    public static FrameTagList fromJson(String jsonStr) {
        FrameTagList list = new FrameTagList();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // optJSONArray returns null when the key is absent or is not an array, which leaves
            // the list empty instead of failing.
            JSONArray frameTagListJson = jsonObject.optJSONArray("frameTagList");
            if (frameTagListJson != null) {
                for (int i = 0; i < frameTagListJson.length(); i++) {
                    // A malformed entry makes FrameTag.fromJson return null, and that null is
                    // still added, so the list can hold nulls.
                    FrameTag frameTag = FrameTag.fromJson(frameTagListJson.getString(i));
                    list.frameTags.add(frameTag);
                }
            }
        } catch (Exception e) {
            return null;
        }

        return list;
    }

    public List getFrameTags() {
        return frameTags;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            JSONArray frameTagListJson = new JSONArray();
            for (int i = 0; i < frameTags.size(); i++) {
                // The raw list may hold only FrameTag or null: any other type throws
                // ClassCastException, which the JSONException catch does not cover, and null
                // entries are skipped.
                FrameTag frameTag = (FrameTag)frameTags.get(i);
                if (frameTag == null) {
                    continue;
                }
                frameTagListJson.put(frameTag.toJson());
            }
            obj.put("frameTagList", frameTagListJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
