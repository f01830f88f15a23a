/*
 * Unchecked RuntimeException subtype that carries only a message and no cause.
 */
package errors;

public final class UnexpectedStateException extends RuntimeException {

    public UnexpectedStateException(String message) {
        super(message);
    }
}
