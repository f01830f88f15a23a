/*
 * Thin logging wrapper around an AdEntityLoaderImpl that it creates once in the constructor. Each
 * load call first writes a debug line with the position id and the parameters, then hands the
 * request to that inner loader. The synchronous overload returns the inner loader's result. The
 * listener overload returns nothing and leaves results to the listener.
 */
package com.ixtavio.acs.base.core.api;

import android.content.Context;

import com.ixtavio.acs.base.core.api.listener.IAdEntityLoaderListener;
import com.ixtavio.acs.base.core.api.params.LoadAdEntityParams;
import com.ixtavio.acs.base.core.apiimpl.AdEntityLoader;
import com.ixtavio.acs.base.core.apiimpl.AdEntityLoaderImpl;
import com.ixtavio.overseas.ad.api.IAdEntity;
import com.ixtavio.overseas.ad.api.utils.OverseasAdLoaderLogger;

/**
 * AdLoader
 * <p>
 * Loads ad entities through the application context.
 */
public class AdLoader implements AdEntityLoader {
  public static final String TAG = "AdLoader";
  public Context mContext;
  public AdEntityLoader mIAdEntityLoader;

  public AdLoader(Context context) {
    // Only the application context is kept, so the loader holds no reference to a short-lived
    // component such as an Activity.
    mContext = context.getApplicationContext();
    mIAdEntityLoader = new AdEntityLoaderImpl(mContext);
  }

  @Override
  public IAdEntity loadAdEntity(Context context, String posId, LoadAdEntityParams loadAdEntityParams) {
    OverseasAdLoaderLogger.d(TAG, "loadAdEntity ===> posId:" + posId + "\nloadAdEntityParams: " + loadAdEntityParams);
    // The stored application context is passed on here, not the context argument.
    return mIAdEntityLoader.loadAdEntity(mContext, posId, loadAdEntityParams);
  }

  @Override
  public void loadAdEntity(Context context, String posId, LoadAdEntityParams loadAdEntityParams, IAdEntityLoaderListener iAdEntityListener) {
    OverseasAdLoaderLogger.d(TAG, "loadAdEntity ===> posId:" + posId + "\nloadAdEntityParams: " + loadAdEntityParams + "\niAdEntityListener: " + iAdEntityListener);
    // Here the caller's context is passed to the inner loader unchanged.
    mIAdEntityLoader.loadAdEntity(context, posId, loadAdEntityParams, iAdEntityListener);
  }
}
