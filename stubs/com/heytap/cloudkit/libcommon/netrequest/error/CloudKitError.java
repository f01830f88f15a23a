package com.heytap.cloudkit.libcommon.netrequest.error;

import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;

/* Stand-in for the cloud-kit SDK (vendor SDK, not served by a registry): the members the project calls. */
public class CloudKitError {
    public static final CloudKitError NO_ERROR = new CloudKitError(0, 0, "success");
    public static final CloudKitError NOT_LOGIN = new CloudKitError(1, 1001, "account not login");
    public static final CloudKitError NETWORK_ERROR = new CloudKitError(2, 1002, "network error %s %s");
    public static final CloudKitError GET_FUNCTION_SCOPE_ERROR = new CloudKitError(3, 1101, "get function scope error %s %s");
    public static final CloudKitError GET_OPERATION_ERROR = new CloudKitError(3, 1102, "get operation error %s %s");
    public static final CloudKitError GET_SYNC_SWITCH_OPEN_DEVICE_LIST_ERROR = new CloudKitError(3, 1103, "get sync switch open device list error %s %s");
    public static final CloudKitError GOTO_CLOUD_DEVICE_LIST_ACTIVITY_ERROR = new CloudKitError(3, 1104, "goto cloud device list activity error %s");
    public static final CloudKitError GET_SPACE_INFO_ERROR = new CloudKitError(3, 1105, "get space info error %s %s");
    public static final CloudKitError DOWNLOAD_SMALL_FILE_RSP_FAIL = new CloudKitError(4, 1201, "download small file rsp fail %s %s");
    public static final CloudKitError DOWNLOAD_SMALL_FILE_RSP_NETWORK_ERROR = new CloudKitError(4, 1202, "download small file network error %s %s");
    public static final CloudKitError DOWNLOAD_SMALL_FILE_RSP_BODY_NULL = new CloudKitError(4, 1203, "download small file body null %s");
    public static final CloudKitError DOWNLOAD_SMALL_FILE_SAVE_FAIL = new CloudKitError(4, 1204, "download small file save fail %s");
    public static final CloudKitError DOWNLOAD_SMALL_FILE_NO_LOCAL_SPACE = new CloudKitError(4, 1205, "download small file no local space %s");
    public static final CloudKitError DOWNLOAD_SMALL_FILE_MD5_FAIL = new CloudKitError(4, 1206, "download small file md5 fail %s");
    public static final CloudKitError DOWNLOAD_SMALL_FILE_CACHE_DIR_FAIL = new CloudKitError(4, 1207, "download small file cache dir fail %s");
    public static final CloudKitError DOWNLOAD_BIG_FILE_STOP_SLICE = new CloudKitError(5, 1301, "download big file stop %s %s %s");
    public static final CloudKitError DOWNLOAD_BIG_FILE_SLICE_RSP_FAIL = new CloudKitError(5, 1302, "download slice rsp fail %s %s");
    public static final CloudKitError DOWNLOAD_BIG_FILE_SLICE_RSP_BODY_NULL = new CloudKitError(5, 1303, "download slice body null %s");
    public static final CloudKitError DOWNLOAD_BIG_FILE_SLICE_MD5_FAIL = new CloudKitError(5, 1304, "download slice md5 fail %s");
    public static final CloudKitError DOWNLOAD_BIG_FILE_SAVE_SLICE_FAIL = new CloudKitError(5, 1305, "download slice save fail %s");
    public static final CloudKitError DOWNLOAD_BIG_FILE_SAVE_SLICE_EXCEPTION = new CloudKitError(5, 1306, "download slice save exception %s");
    public static final CloudKitError DOWNLOAD_BIG_FILE_SAVE_SLICE_NETWORK_ERROR = new CloudKitError(5, 1307, "download slice network error %s");

    private final int bizErrorCode;
    private final int innerErrorCode;
    private final String errorMsg;
    private int subServerErrorCode;
    private int serverCode;
    private String serverMsg;

    public CloudKitError(int bizErrorCode, int innerErrorCode, String errorMsg) {
        this.bizErrorCode = bizErrorCode;
        this.innerErrorCode = innerErrorCode;
        this.errorMsg = errorMsg;
    }

    /** A copy of base whose message has its %s places filled with args in order. */
    public static CloudKitError createByFormat(CloudKitError base, String... args) {
        String msg = base.errorMsg;
        for (String arg : args) {
            msg = msg.replaceFirst("%s", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
        }
        return new CloudKitError(base.bizErrorCode, base.innerErrorCode, msg.replace("%s", "").trim());
    }

    public static CloudKitError createFormatErrorByStopType(CloudKitError base, int stopType, int limitErrorCode, String msg) {
        return createByFormat(base, String.valueOf(stopType), String.valueOf(limitErrorCode), msg);
    }

    public static CloudKitError createNotLoginError() {
        return createByFormat(NOT_LOGIN);
    }

    public static void setServerRspInfo(CloudKitError error, CloudBaseResponse<?> response) {
        if (error != null && response != null) {
            error.serverCode = response.code;
            error.serverMsg = response.errmsg;
        }
    }

    public boolean isSuccess() {
        return innerErrorCode == NO_ERROR.innerErrorCode;
    }

    public int getBizErrorCode() {
        return bizErrorCode;
    }

    public int getInnerErrorCode() {
        return innerErrorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getSubServerErrorCode() {
        return subServerErrorCode;
    }

    public void setSubServerErrorCode(int subServerErrorCode) {
        this.subServerErrorCode = subServerErrorCode;
    }

    public int getServerCode() {
        return serverCode;
    }

    public String getServerMsg() {
        return serverMsg;
    }

    @Override
    public String toString() {
        return "CloudKitError{" + innerErrorCode + ", " + errorMsg + ", server " + serverCode + " " + serverMsg + "}";
    }
}
