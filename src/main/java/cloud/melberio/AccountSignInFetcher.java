/*
 * Turns the callback-based calls of an AccountAgent2 into blocking calls that wait at most 10
 * seconds. fetchAccount resets the shared result and latch, starts the request, and waits for
 * onResult to store the answer and count the latch down. refreshTokenSync waits on its own
 * CompletableFuture instead. Because result and latch are instance fields replaced on each
 * fetchAccount call, overlapping calls on one fetcher would replace the latch that a pending
 * callback counts down.
 */
package cloud.melberio;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.logging.Logger2;

public class AccountSignInFetcher {

    public final AccountAgent2 accountAgent;
    public AccountInfo result;
    public CountDownLatch latch;

    public AccountSignInFetcher(AccountAgent2 accountAgent) {
        this.accountAgent = accountAgent;
    }

    public AccountInfo fetchAccount() {
        // Cleared first so that a value left over from an earlier call is not returned if this
        // call times out.
        result = null;
        latch = new CountDownLatch(1);
        accountAgent.getSignInAccount(this::onResult);
        try {
            // Returns false after 10 seconds without a callback. Execution then continues and uses
            // whatever result holds.
            boolean completed = latch.await(10, TimeUnit.SECONDS);
            log("await result " + completed);
        } catch (InterruptedException e) {
            log("getSignInAccount error " + e.toString());
        }
        // On a timeout or an interruption, the caller gets an empty AccountInfo rather than null.
        return (result == null) ? new AccountInfo() : result;
    }

    /**
     * May run on the agent's thread. The info is stored before countDown, so the thread waiting in
     * fetchAccount sees it once await returns.
     */
    public final void onResult(AccountInfo info) {
        log("getSignInAccount result " + info.toString());
        result = info;
        latch.countDown();
    }

    /**
     * Prefixes the thread name and id, giving for example "[main : 1]-await result true".
     */
    public final void log(String msg) {
        Thread thread = Thread.currentThread();
        Logger2.debug("CloudAccountAgentDelegate",
                String.format(Locale.getDefault(), "[%s : %d]-%s",
                        thread.getName(), thread.getId(), msg));
    }

    /**
     * Unlike fetchAccount, this returns null on a timeout, an interruption or an execution
     * failure. A callback that delivers null also completes the future with null.
     */
    public AccountInfo refreshTokenSync() {
        CompletableFuture<AccountInfo> future = new CompletableFuture<>();

        accountAgent.refreshTokenWhenTokenExpire(new AccountCallback() {
            @Override
            public void onAccountResult(AccountInfo accountInfo) {
                future.complete(accountInfo);
            }
        });

        try {
            return future.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            Logger2.error("CloudAccountAgentDelegate", "refreshTokenWhenTokenExpire error:" + e.getMessage());
            return null;
        }
    }
}
