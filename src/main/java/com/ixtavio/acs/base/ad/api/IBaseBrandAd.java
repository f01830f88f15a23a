package com.ixtavio.acs.base.ad.api;

import com.ixtavio.overseas.ad.api.IAdEntity;

/** A loaded brand ad: its entity, whether it can be shown, and its release. */
public interface IBaseBrandAd {
    void destroyAd();

    IAdEntity getAdEntity();

    boolean isOperationOrder();

    boolean isValid();
}
