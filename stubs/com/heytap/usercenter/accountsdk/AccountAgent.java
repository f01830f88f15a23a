package com.heytap.usercenter.accountsdk;

import android.content.Context;

import com.heytap.usercenter.accountsdk.http.AccountNameTask;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.SignInAccount;

/*
 * Stand-in for the vendor account SDK's entry point (sign-in service, not rebuilt). This machine
 * has no account service: nobody is signed in unless the running program (or a test) hands an
 * account to signIn, and a sign-in request reports the account currently held.
 */
public final class AccountAgent {
    private static volatile AccountEntity account;

    private AccountAgent() {
    }

    public static void signIn(AccountEntity entity) {
        account = entity;
    }

    public static void signOut() {
        account = null;
    }

    public static AccountEntity getAccountEntity(Context context, String appCode) {
        return account;
    }

    public static String reqAccountCountry(Context context) {
        AccountEntity entity = account;
        return entity == null ? null : entity.country;
    }

    public static void reqSignInAccount(Context context, String appCode,
            AccountNameTask.onReqAccountCallback<SignInAccount> callback) {
        callback.onReqStart();
        AccountEntity entity = account;
        SignInAccount result = new SignInAccount();
        result.isLogin = entity != null && entity.authToken != null && !entity.authToken.isEmpty();
        result.token = entity == null ? null : entity.authToken;
        callback.onReqFinish(result);
    }
}
