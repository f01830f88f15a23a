/*
 * Unchecked exception for this SDK; the no-argument form uses message "empty exception".
 */
package com.heytap.sdk.dalnetia.exceptions;

public class DalneTiaException extends RuntimeException {

    public DalneTiaException() {
        super("empty exception");
    }

    public DalneTiaException(String message) {
        super(message);
    }
}
