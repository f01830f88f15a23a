/*
 * Callback for a mixed ad list request: it receives the loaded ads as one list, or an error result
 * if the load fails.
 */
package com.ixtavio.overseas.ad.biz.mix.api;

import com.ixtavio.overseas.ad.api.IAdData;
import com.ixtavio.overseas.ad.api.IBaseAdListener;
import com.ixtavio.overseas.ad.api.IErrorResult;

import java.util.List;

public interface IMixAdListListener extends IBaseAdListener {
    void onMixAdListLoad(List<? extends IAdData> adList);
    @Override
    void onError(IErrorResult errorResult);
}
