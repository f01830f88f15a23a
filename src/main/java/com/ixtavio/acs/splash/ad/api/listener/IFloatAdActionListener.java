package com.ixtavio.acs.splash.ad.api.listener;

import com.ixtavio.acs.splash.ad.api.IFloatAd;
import com.ixtavio.acs.splash.core.api.listener.IBrandActionListener;

/** Hears what the user does with a shown floater ad. */
public interface IFloatAdActionListener extends IBrandActionListener<IFloatAd> {
}
