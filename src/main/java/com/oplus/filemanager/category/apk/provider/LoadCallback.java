/*
 * Two outcomes of a load: success with a result that may be null, or cancellation.
 */
package com.oplus.filemanager.category.apk.provider;

import filemanager.loader.UriLoadResult;

public interface LoadCallback {
    void loadSuc(UriLoadResult uriLoadResult);

    void loadCancelled();
}
