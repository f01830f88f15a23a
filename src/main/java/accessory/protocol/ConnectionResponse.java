/*
 * Holds the answer to a connection request, with an accepted flag and an integer reason code, and
 * writes it as JSON with the keys id, connectionId, accepted and reason.
 */
package accessory.protocol;

import org.json.JSONException;
import org.json.JSONObject;

// Helper for connection response
//
// Recursive Calls: None
public class ConnectionResponse {

    public boolean accepted;

    public long connectionId;

    public int id;

    public int reason;

    /**
     * The long connectionId comes first and the int id second, so the two numeric IDs must not be
     * swapped by callers.
     */
    public ConnectionResponse(long connectionId, int id, boolean accepted, int reason) {
        this.connectionId = connectionId;
        this.id = id;
        this.accepted = accepted;
        this.reason = reason;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", this.id);
        object.put("connectionId", this.connectionId);
        object.put("accepted", this.accepted);
        object.put("reason", this.reason);
        return object;
    }
}
