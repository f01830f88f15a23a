/*
 * Wraps an integer op code and its parameter object into a JSON command with the keys OpCode and
 * Parameters.
 */
package accessory.protocol;

import org.json.JSONException;
import org.json.JSONObject;

// Helper for OpCommand JSON
//
// Recursive Calls: None
public class OpCommand {

    public int opCode;

    public JSONObject parameters;

    public OpCommand(int opCode, JSONObject parameters) {
        this.opCode = opCode;
        this.parameters = parameters;
    }

    /**
     * The parameter object is nested as it is, and if it is null org.json omits the Parameters
     * key.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("OpCode", this.opCode);
        object.put("Parameters", this.parameters);
        return object;
    }
}
