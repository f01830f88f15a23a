package com.ixtavio.acs.splash.core.api.listener;

import com.ixtavio.acs.base.core.api.listener.IBrandAdLoaderListener;
import com.ixtavio.acs.splash.ad.api.IFloatAd;

/** Hears the result of a floater ad load. */
public interface IFloatAdLoaderListener extends IBrandAdLoaderListener<IFloatAd> {
}
