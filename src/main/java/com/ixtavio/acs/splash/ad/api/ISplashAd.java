package com.ixtavio.acs.splash.ad.api;

/** A splash brand ad. */
public interface ISplashAd extends IBrandAd {
}
