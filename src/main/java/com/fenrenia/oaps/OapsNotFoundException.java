/*
 * Checked exception whose message always starts with "not containsKey", followed by "!" or by ": "
 * and the given text.
 */
package com.fenrenia.oaps;

public class OapsNotFoundException extends Exception {
    private static final long serialVersionUID = -6448713721663253768L;

    public OapsNotFoundException() {
        super("not containsKey!");
    }

    public OapsNotFoundException(String msg) {
        super("not containsKey: " + msg);
    }
}
