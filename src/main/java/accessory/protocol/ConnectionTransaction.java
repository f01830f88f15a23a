/*
 * Ties a transaction ID to a connection ID and serializes the pair as a two-key JSON object.
 */
package accessory.protocol;

import org.json.JSONException;
import org.json.JSONObject;

// Helper for connection transaction
//
// Recursive Calls: None
public class ConnectionTransaction {

    public long connectionId;

    public int transactionId;

    public ConnectionTransaction(long connectionId, int transactionId) {
        this.connectionId = connectionId;
        this.transactionId = transactionId;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("connectionId", this.connectionId);
        // The keys are written as connectionId and TransactionId, and a reader of this JSON has to
        // use exactly these spellings.
        object.put("TransactionId", this.transactionId);
        return object;
    }
}
