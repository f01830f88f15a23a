/*
 * Checked exception carrying only the message passed to its constructor.
 */
package com.fenrenia.oaps;

public class OapsRequestException extends Exception {
    private static final long serialVersionUID = 6722812237474429716L;

    public OapsRequestException(String message) {
        super(message);
    }
}
