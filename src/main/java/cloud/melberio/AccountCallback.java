/*
 * Receives the AccountInfo produced by an AccountAgent2 sign-in or token-refresh request.
 */
package cloud.melberio;

public interface AccountCallback {

    void onAccountResult(AccountInfo accountInfo);
}
