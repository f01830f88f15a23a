/*
 * Decodes a JSON string reply into an error code, an error message and an array of integer IDs,
 * which stay at -1, empty and null until parse succeeds.
 */
package accessory.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Response for ID Lists
//
// Recursive Calls: None
public class IdListResponse {

    public int errorCode;

    public String errorMsg;

    public int[] ids;

    public IdListResponse() {
        this.ids = null;
        this.errorCode = -1;
        this.errorMsg = "";
    }

    /**
     * obj must be a String holding a JSON object, for example
     * {"id":[3,7],"errorCode":0,"errorMsg":""} yields ids {3,7} and errorCode 0; a missing key
     * throws JSONException.
     */
    public void parse(Object obj) throws JSONException {
        JSONObject object = new JSONObject((String) obj);
        JSONArray array = object.getJSONArray("id");
        this.errorCode = object.getInt("errorCode");
        this.errorMsg = object.getString("errorMsg");
        this.ids = new int[array.length()];
        for (int i = 0; i < array.length(); i++) {
            this.ids[i] = array.getInt(i);
        }
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * Returns the stored array itself, which is null before a successful parse.
     */
    public int[] getIds() {
        return this.ids;
    }
}
