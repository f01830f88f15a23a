/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): the outcome of an index write: success, or its errors.
 */
package com.oplus.dmp.sdk.index;

import java.util.Collections;
import java.util.List;

public class IndexError {
    private final List<ErrorInfo> mErrors;

    public IndexError(List<ErrorInfo> errors) {
        mErrors = errors == null ? Collections.emptyList() : errors;
    }

    public boolean isSuccess() {
        return mErrors.isEmpty();
    }

    public List<ErrorInfo> getErrors() {
        return mErrors;
    }

    @Override
    public String toString() {
        return "IndexError" + mErrors;
    }

    /** One failed write: its IndexProtocol error code and message. */
    public static class ErrorInfo {
        private final int mErrorCode;
        private final String mErrorMessage;

        public ErrorInfo(int errorCode, String errorMessage) {
            mErrorCode = errorCode;
            mErrorMessage = errorMessage;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

        @Override
        public String toString() {
            return mErrorCode + ":" + mErrorMessage;
        }
    }
}
