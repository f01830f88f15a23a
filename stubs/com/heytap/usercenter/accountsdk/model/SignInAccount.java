package com.heytap.usercenter.accountsdk.model;

/* Stand-in for the vendor account SDK's sign-in result (sign-in service, not rebuilt). */
public class SignInAccount {
    public boolean isLogin;
    public String token;

    @Override
    public String toString() {
        return "SignInAccount{isLogin=" + isLogin + "}";
    }
}
