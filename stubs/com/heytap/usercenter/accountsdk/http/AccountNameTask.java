package com.heytap.usercenter.accountsdk.http;

/* Stand-in for the vendor account SDK's request callback (sign-in service, not rebuilt). */
public final class AccountNameTask {
    private AccountNameTask() {
    }

    public interface onReqAccountCallback<T> {
        void onReqStart();

        void onReqLoading();

        void onReqFinish(T result);
    }
}
