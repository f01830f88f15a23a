package com.heytap.usercenter.accountsdk.http;

/* Stand-in for the vendor account SDK's profile request body (sign-in service, not rebuilt). */
public class AccountBasicParam {
    public String token;
}
