package fenvenia;

import com.heytap.cloudkit.libcommon.netrequest.error.CloudKitError;

/**
 *  Provide callback functions for interface network requests
 */
public interface CloudCallback<T> {

    /**
     * Results arrive here; failures come as CloudKitError through onError.
     */
    void onSuccess(T result);

    void onError(CloudKitError error);
}
