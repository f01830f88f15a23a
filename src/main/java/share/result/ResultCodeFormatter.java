/*
 * Turns share SDK ResultCode integers into text of the form "(code:label)" and checks for success.
 * A code matching none of the listed constants prints its number with "unknown code".
 */
package share.result;

import com.oplus.interconnect.share.sdk.data.ResultCode;

public final class ResultCodeFormatter {
    public static final ResultCodeFormatter INSTANCE = new ResultCodeFormatter();

    /**
     * Compares against each constant in order and stops at the first match, so if two constants
     * shared a value the earlier label would be printed.
     */
    public static String describe(int code) {
        return "(" + code + ":" + (code == ResultCode.ERROR_SHARE_UNKNOWN.getValue() ? "unknown error" : (code == ResultCode.SUCCESS.getValue() ? "success" : (code == ResultCode.FAILURE.getValue() ? "failure" : (code == ResultCode.PARAMETER_ERROR.getValue() ? "params error" : (code == ResultCode.PERMISSION_ERROR.getValue() ? "permission error" : (code == ResultCode.UNAVAILABLE_ERROR.getValue() ? "unavailable" : (code == ResultCode.IPC_ERROR.getValue() ? "ipc error" : (code == ResultCode.USER_OPERATION_ERROR.getValue() ? "user operate error" : (code == ResultCode.CONNECT_ERROR.getValue() ? "connect error" : (code == ResultCode.INTERNAL_ERROR.getValue() ? "internal error" : (code == ResultCode.EXPIRED_ERROR.getValue() ? "expired error" : "unknown code"))))))))))) + ")";
    }

    public static boolean isSuccess(int code) {
        return ResultCode.SUCCESS.getValue() == code;
    }

}
