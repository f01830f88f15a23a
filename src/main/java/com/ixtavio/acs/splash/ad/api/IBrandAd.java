package com.ixtavio.acs.splash.ad.api;

import com.ixtavio.acs.base.ad.api.IBaseBrandAd;

/** A brand ad (splash, floater or card). */
public interface IBrandAd extends IBaseBrandAd {
}
