/*
 * Deprecated adapter that meets the TemplateAdLoader interface by creating a TemplateAdLoaderImpl
 * for the given placement id and listener. It forwards every icon-list load to that object
 * unchanged.
 */
package com.ixtavio.overseas.ad.entry.api;

import com.ixtavio.overseas.ad.api.ITemplateIconListAdsListener;
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams;
import com.ixtavio.overseas.ad.entry.nv.interapi.TemplateAdLoader;
import com.ixtavio.overseas.ad.entry.nv.interapi.TemplateAdLoaderImpl;

@Deprecated
public final class TemplateIconListAdsLoader implements TemplateAdLoader {
    private final TemplateAdLoader templateAdLoaderImpl;

    /**
     * Each wrapper creates its own implementation object, so separate wrappers share no state
     * through this class.
     */
    public TemplateIconListAdsLoader(String posId, ITemplateIconListAdsListener iTemplateIconListAdsListener) {
        this.templateAdLoaderImpl = new TemplateAdLoaderImpl(posId, iTemplateIconListAdsListener);
    }

    @Override // com.ixtavio.overseas.ad.entry.nv.interapi.TemplateAdLoader
    @Deprecated
    public void loadIconListAds(ReqNativeAdParams reqNativeAdParams) {
        this.templateAdLoaderImpl.loadIconListAds(reqNativeAdParams);
    }
}
