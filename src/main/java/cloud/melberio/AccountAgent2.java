/*
 * Account backend contract: sign-in lookup and token refresh report through AccountCallback, while
 * logout returns its result directly.
 */
package cloud.melberio;

import com.heytap.cloudkit.libcommon.provider.LogoutDeleteDataResult;

public interface AccountAgent2 {
    void getSignInAccount(AccountCallback callback);

    LogoutDeleteDataResult logout(boolean deleteData);

    void refreshTokenWhenTokenExpire(AccountCallback callback);

}
