/*
 * Process-wide singleton that forwards AccountAgent2 calls to an agent injected later through
 * setAccountAgent. Until that injection, getSignInAccount and refreshTokenWhenTokenExpire return
 * without calling the callback, getAccountInfo returns an empty AccountInfo, refreshAccountInfo
 * returns null, and logout blocks on agentReady. Once an agent is set, the synchronous helpers
 * wrap it in a new AccountSignInFetcher on each call, so each helper call blocks for up to 10
 * seconds.
 */
package cloud.melberio;

import android.text.TextUtils;
import android.util.Log;

import com.heytap.cloudkit.libcommon.provider.LogoutDeleteDataResult;

import java.util.concurrent.CountDownLatch;

import app.logging.Logger2;

public class CloudAccountManager implements AccountAgent2 {

    /**
     * Volatile so that an agent set on one thread is visible to callers on other threads.
     */
    public volatile AccountAgent2 accountAgent;
    /**
     * Opened once by the first setAccountAgent call. Later calls replace the agent but cannot
     * close the latch again.
     */
    public final CountDownLatch agentReady = new CountDownLatch(1);

    /**
     * INSTANCE is created when this holder class is first initialised, which the JVM does lazily
     * and only once.
     */
    public abstract static class InstanceHolder {
        public static final CloudAccountManager INSTANCE = new CloudAccountManager();

        public static CloudAccountManager getInstance() {
            return INSTANCE;
        }
    }

    public CloudAccountManager() {}

    public static CloudAccountManager getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public void getSignInAccount(final AccountCallback callback) {
        // The callback is never invoked in this case, so a caller waiting on it gets no answer.
        if (accountAgent == null) {
            Logger2.debug("CloudAccountManager", "getSignInAccount mAccountAgent is not init");
            return;
        }
        accountAgent.getSignInAccount(callback);
    }

    @Override
    public LogoutDeleteDataResult logout(final boolean deleteData) {
        try {
            if (accountAgent == null) {
                Log.w("CloudAccountManager", "onLogout mAccountAgent is not init");
                // Waits with no time limit until setAccountAgent runs.
                agentReady.await();
            }
        } catch (Exception e) {
            Log.e("CloudAccountManager", "onLogout mAccountAgent is not init e: " + e.getMessage());
            // Restores the interrupt flag, and the caller then gets a null result.
            Thread.currentThread().interrupt();
            return null;
        }
        Logger2.info("CloudAccountManager", "onLogout deleteData:" + deleteData);
        LogoutDeleteDataResult result = null;
        int count = 0;
        // The agent is always called at least once. A failed result is retried only while
        // isCanRetry() is true and fewer than 3 calls have been made, so a retryable failure gives
        // calls 1, 2 and 3 and then stops. A null result from the agent repeats the call whatever
        // the count.
        while (result == null || (!result.isSuccess() && result.isCanRetry() && count < 3)) {
            count++;
            long st = System.currentTimeMillis();
            result = accountAgent.logout(deleteData);
            Logger2.info("CloudAccountManager", "onLogout deleteData waste time:" + (System.currentTimeMillis() - st));
        }
        return result;
    }

    @Override
    public void refreshTokenWhenTokenExpire(AccountCallback accountCallback) {
        if (accountAgent == null) {
            Logger2.debug("CloudAccountManager", "refreshTokenWhenTokenExpire mAccountAgent is not init");
            return;
        }
        accountAgent.refreshTokenWhenTokenExpire(accountCallback);
    }

    public AccountInfo getAccountInfo() {
        if (accountAgent == null) {
            return new AccountInfo();
        }
        AccountSignInFetcher fetcher = new AccountSignInFetcher(accountAgent);
        return fetcher.fetchAccount();
    }

    public String getToken() {
        String token = getAccountInfo().getToken();
        // Both a null and an empty token come back as "".
        if (TextUtils.isEmpty(token)) {
            return "";
        }
        return token;
    }

    public void setAccountAgent(AccountAgent2 accountAgent) {
        this.accountAgent = accountAgent;
        // Releases any logout call blocked in agentReady.await().
        agentReady.countDown();
    }

    public boolean isLogin() {
        // Each call performs a full blocking fetch of up to 10 seconds.
        return getAccountInfo().isLogin();
    }

    public AccountInfo refreshAccountInfo() {
        if (accountAgent == null) {
            // Returns null here, whereas getAccountInfo returns an empty AccountInfo in the same
            // case.
            return null;
        }
        AccountSignInFetcher fetcher = new AccountSignInFetcher(accountAgent);
        return fetcher.refreshTokenSync();
    }
}
