package com.ixtavio.acs.splash.core.api.listener;

import com.ixtavio.acs.base.core.api.listener.IBrandAdLoaderListener;
import com.ixtavio.acs.splash.ad.api.ISplashAd;

/** Hears the result of a splash ad load. */
public interface ISplashAdLoaderListener extends IBrandAdLoaderListener<ISplashAd> {
}
