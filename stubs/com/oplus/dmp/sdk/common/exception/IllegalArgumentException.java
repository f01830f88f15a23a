/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): an invalid argument with its ErrorCode.
 */
package com.oplus.dmp.sdk.common.exception;

public class IllegalArgumentException extends RuntimeException {
    private final int mErrorCode;

    public IllegalArgumentException(String message, int errorCode) {
        super(message);
        mErrorCode = errorCode;
    }
}
