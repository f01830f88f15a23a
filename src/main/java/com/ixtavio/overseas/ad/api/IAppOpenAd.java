/*
 * App-open ad contract that adds a template delegate, a loaded check and display in a given
 * Activity to IBaseAd.
 */
package com.ixtavio.overseas.ad.api;

import android.app.Activity;

import com.ixtavio.overseas.ad.api.delegate.IMixAdActionTemplateDelegate;

public interface IAppOpenAd extends IBaseAd {

    void addMixAdActionTemplateDelegate(IMixAdActionTemplateDelegate delegate);

    void show(Activity activity);

    boolean isLoaded();

}
