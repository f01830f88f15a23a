/*
 * Carries the five values that identify an agent registration (peer, container, accessory, package
 * and agent class) and turns them into one flat JSON object whose keys are the field names in
 * PascalCase.
 */
package accessory.protocol;

import org.json.JSONException;
import org.json.JSONObject;

// Helper for agent registration
//
// Recursive Calls: None
public class AgentRegistration {

    public String agentClassName;

    public long accessoryId;

    public String containerId;

    public String packageName;

    public String peerId;

    /**
     * Arguments run peer, container, accessory ID, package, agent class, which differs from the
     * order the fields are declared in, so callers must match by position here.
     */
    public AgentRegistration(String peerId, String containerId, long accessoryId, String packageName, String agentClassName) {
        this.peerId = peerId;
        this.containerId = containerId;
        this.accessoryId = accessoryId;
        this.packageName = packageName;
        this.agentClassName = agentClassName;
    }

    /**
     * Any null string field is left out of the result, since org.json removes a key put with null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("PeerId", this.peerId);
        object.put("ContainerId", this.containerId);
        object.put("AccessoryId", this.accessoryId);
        object.put("PackageName", this.packageName);
        object.put("AgentClassName", this.agentClassName);
        return object;
    }
}
