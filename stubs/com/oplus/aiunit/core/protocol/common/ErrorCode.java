/* Stand-in for the AI unit SDK's error codes (com.oplus.aiunit, absent): the codes the app reports. */
package com.oplus.aiunit.core.protocol.common;

public enum ErrorCode {
    kErrorInvalidParam,
    kErrorServiceUnavailable
}
