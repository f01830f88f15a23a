package com.oplus.dfs.util;

/**
 * Despite the name, this extends Exception rather than RuntimeException. It is a checked
 * exception, so callers must catch or declare it.
 */
public class DfsRuntimeException extends Exception{

    /**
     * Constructs a new {@code DfsRuntimeException} that includes the current
     * stack trace.
     */
    public DfsRuntimeException() {
    }


    /**
     * Constructs a new {@code DfsRuntimeException} with the current stack
     * trace and the specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public DfsRuntimeException(String detailMessage) {
        super(detailMessage);
    }


    /**
     * Constructs a new {@code DfsRuntimeException} with the current stack
     * trace, the specified detail message and the specified cause.
     *
     * @param detailMessage the detail message for this exception.
     * @param throwable     the cause of this exception.
     */
    public DfsRuntimeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }


    /**
     * Constructs a new {@code DfsRuntimeException} with the current stack
     * trace and the specified cause.
     *
     * @param throwable the cause of this exception.
     */
    public DfsRuntimeException(Throwable throwable) {
        super(throwable);
    }
}
