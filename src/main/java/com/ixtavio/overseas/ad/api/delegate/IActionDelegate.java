package com.ixtavio.overseas.ad.api.delegate;

import android.content.Context;

import com.ixtavio.overseas.ad.api.IResultCallback;
import com.ixtavio.overseas.ad.cmn.base.data.AdItemData;

/**
 * Actions run when a user acts on an ad. The boolean methods return the result of each action,
 * while executeBrowserWeb reports through resultCallback.
 */
public interface IActionDelegate {

    /**
     * execute deepLink
     * @param context
     * @param deepLink
     */
    boolean executeDeepLink(Context context, String deepLink);

    /**
     * execute jump download detail
     * @param adItem
     */
    boolean jumpDownloadDetail(AdItemData adItem);

    /**
     * download implementation
     * @param adItem
     */
    boolean onDownloadImpl(AdItemData adItem);

    /**
     * execute browser url
     * @param url
     */
    void executeBrowserWeb(String url, int action, IResultCallback resultCallback);
}
