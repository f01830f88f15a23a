/*
 * Decodes a JSON string reply that reports the outcome of one transaction on a connection into its
 * IDs, error code and message; the constructor sets -1 and an empty message, so those values mark
 * a result not yet parsed.
 */
package accessory.protocol;

import org.json.JSONException;
import org.json.JSONObject;

// Result of transaction
//
// Recursive Calls: None
public class TransactionResult {

    public long connectionId;

    public int errorCode;

    public String errorMsg;

    public int transactionId;

    public TransactionResult() {
        this.connectionId = -1L;
        this.transactionId = -1;
        this.errorCode = -1;
        this.errorMsg = "";
    }

    /**
     * data must be a String, and all four keys are required; a missing or mistyped key throws
     * JSONException, leaving any fields read before it already updated.
     */
    public void parse(Object data) throws JSONException {
        JSONObject obj = new JSONObject((String) data);
        this.connectionId = obj.getLong("connectionId");
        this.transactionId = obj.getInt("transactionId");
        this.errorCode = obj.getInt("errorCode");
        this.errorMsg = obj.getString("errorMsg");
    }

    public long getConnectionId() {
        return this.connectionId;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public int getTransactionId() {
        return this.transactionId;
    }
}
