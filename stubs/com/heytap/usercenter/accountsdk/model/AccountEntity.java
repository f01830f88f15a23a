package com.heytap.usercenter.accountsdk.model;

/* Stand-in for the vendor account SDK's signed-in account (sign-in service, not rebuilt). */
public class AccountEntity {
    public String ssoid;
    public String accountName;
    public String authToken;
    public String country;

    public AccountEntity() {
    }

    public AccountEntity(String ssoid, String accountName, String authToken, String country) {
        this.ssoid = ssoid;
        this.accountName = accountName;
        this.authToken = authToken;
        this.country = country;
    }
}
