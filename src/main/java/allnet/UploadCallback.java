/*
 * Callback pair: one receives a transfer result with success and cache flags, the other answers
 * whether to transfer.
 */
package allnet;

import android.content.Context;

public interface UploadCallback {
    void onTransferResult(Context context, String listener, String cacheKey, boolean success, boolean fromCache, String resultMessage);

    boolean shouldTransfer(Context context, String listener, Integer id, String ipAddress);
}
