package com.heytap.usercenter.accountsdk;

/* Stand-in for the vendor account SDK's host callbacks (sign-in service, not rebuilt). */
public abstract class AcExtension {
    public boolean isForeground() {
        return false;
    }

    public boolean isShowAcPage() {
        return false;
    }
}
