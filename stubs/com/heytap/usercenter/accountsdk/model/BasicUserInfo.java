package com.heytap.usercenter.accountsdk.model;

/* Stand-in for the vendor account SDK's profile answer (sign-in service, not rebuilt). */
public class BasicUserInfo {
    public String ssoid;
    public String userName;
}
