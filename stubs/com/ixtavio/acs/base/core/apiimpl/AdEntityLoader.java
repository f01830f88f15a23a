// Stand-in for the brand ad SDK core's entity loader contract (the SDK core is not in the tree).
package com.ixtavio.acs.base.core.apiimpl;

import android.content.Context;

import com.ixtavio.acs.base.core.api.listener.IAdEntityLoaderListener;
import com.ixtavio.acs.base.core.api.params.LoadAdEntityParams;
import com.ixtavio.overseas.ad.api.IAdEntity;

public interface AdEntityLoader {
    IAdEntity loadAdEntity(Context context, String posId, LoadAdEntityParams params);

    void loadAdEntity(Context context, String posId, LoadAdEntityParams params, IAdEntityLoaderListener listener);
}
