package com.ixtavio.acs.splash.ad.api.listener;

import com.ixtavio.acs.splash.ad.api.ISplashAd;
import com.ixtavio.acs.splash.core.api.listener.IBrandActionListener;

/** Hears what the user does with a shown splash ad. */
public interface ISplashAdActionListener extends IBrandActionListener<ISplashAd> {
}
