/*
 * Holds one frame tag made of two integer orders and two strings, and converts it to and from a
 * JSON object with the keys packageOrder, slotOrder, type and tag.
 */
package app.frametag;

import org.json.JSONException;
import org.json.JSONObject;

public class FrameTag {

    public Integer packageOrder;
    public Integer slotOrder;
    public String type;
    public String tag;

    public FrameTag() {
    }

    public FrameTag(Integer packageOrder, Integer slotOrder, String type, String tag) {
        this.packageOrder = packageOrder;
        this.slotOrder = slotOrder;
        this.type = type;
        this.tag = tag;
    }

    public static FrameTag fromJson(String jsonStr) {
        FrameTag frameTag = new FrameTag();
        // getInt and getString throw when a key is missing or has the wrong type; every failure,
        // invalid JSON included, is caught and yields null instead of a partly filled tag.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            frameTag.packageOrder = jsonObject.getInt("packageOrder");
            frameTag.slotOrder = jsonObject.getInt("slotOrder");
            frameTag.type = jsonObject.getString("type");
            frameTag.tag = jsonObject.getString("tag");

            return frameTag;
        } catch (Exception e) {
            return null;
        }
    }

    public Integer getPackageOrder() {
        return packageOrder;
    }

    public Integer getSlotOrder() {
        return slotOrder;
    }

    public String getType() {
        return type;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so null fields are left out of the
            // result.
            obj.put("packageOrder", packageOrder);
            obj.put("slotOrder", slotOrder);
            obj.put("type", type);
            obj.put("tag", tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
