/*
 * Pairs an agent ID with a numeric connection ID and writes both into one JSON object under the
 * keys AgentId and ConnectionId.
 */
package accessory.protocol;

import org.json.JSONException;
import org.json.JSONObject;

// Helper for connection info
//
// Recursive Calls: None
public class AgentConnection {

    public String agentId;

    public long connectionId;

    public AgentConnection(String agentId, long connectionId) {
        this.agentId = agentId;
        this.connectionId = connectionId;
    }

    /**
     * A null agentId leaves the AgentId key out, because org.json drops a key put with a null
     * value.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("AgentId", this.agentId);
        object.put("ConnectionId", this.connectionId);
        return object;
    }
}
