/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): a text or config value that can't be parsed.
 */
package com.oplus.dmp.sdk.common.exception;

public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }
}
