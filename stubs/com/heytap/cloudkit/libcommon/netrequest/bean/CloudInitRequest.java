package com.heytap.cloudkit.libcommon.netrequest.bean;

/* Stand-in for the cloud-kit SDK (vendor SDK, not served by a registry): the members the project calls. */
public class CloudInitRequest {
    public String pushRegId;
}
