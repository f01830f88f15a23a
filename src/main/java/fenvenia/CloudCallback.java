package fenvenia;

import com.heytap.cloudkit.libcommon.netrequest.error.CloudKitError;

/**
 *  Provide callback functions for interface network requests
 */
public interface CloudCallback {

    /**
     * Results arrive here; failures come as CloudKitError through onError.
     */
    void onSuccess(Object result);

    void onError(CloudKitError error);
}
