// Stand-in for the brand ad SDK core's entity loader (brand ads are an ad service, not rebuilt): no
// brand ad is served, so a load finds none and the listener hears no-fill.
package com.ixtavio.acs.base.core.apiimpl;

import android.content.Context;

import com.ixtavio.acs.base.core.api.listener.IAdEntityLoaderListener;
import com.ixtavio.acs.base.core.api.params.LoadAdEntityParams;
import com.ixtavio.overseas.ad.api.IAdEntity;
import com.ixtavio.overseas.ad.entry.nv.interapi.NativeAdManager;

public class AdEntityLoaderImpl implements AdEntityLoader {
    public AdEntityLoaderImpl(Context context) {
    }

    @Override
    public IAdEntity loadAdEntity(Context context, String posId, LoadAdEntityParams params) {
        return null;
    }

    @Override
    public void loadAdEntity(Context context, String posId, LoadAdEntityParams params, IAdEntityLoaderListener listener) {
        if (listener != null) {
            listener.onFailed(NativeAdManager.ERR_NO_AD, "no brand ad");
        }
    }
}
