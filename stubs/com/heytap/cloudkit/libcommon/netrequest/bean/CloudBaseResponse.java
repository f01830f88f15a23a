package com.heytap.cloudkit.libcommon.netrequest.bean;

/* Stand-in for the cloud-kit SDK (vendor SDK, not served by a registry): the members the project calls. */
public class CloudBaseResponse<T> {
    public int code;
    public String errmsg;
    public T data;
    public long delayRetryTime;

    @Override
    public String toString() {
        return "CloudBaseResponse{code=" + code + ", errmsg=" + errmsg + ", data=" + data + "}";
    }
}
