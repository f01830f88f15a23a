/*
 * Checked IOException subtype that carries only a message and no cause.
 */
package errors;

import java.io.IOException;

public final class TransferIOException extends IOException {

    public TransferIOException(String message) {
        super(message);
    }

}
