/*
 * Checked exception carrying only the message given to its constructor.
 */
package com.fenrenia.oaps;

public class OapsFailureException extends Exception {
    private static final long serialVersionUID = -1315051953604789788L;

    public OapsFailureException(String message) {
        super(message);
    }
}
