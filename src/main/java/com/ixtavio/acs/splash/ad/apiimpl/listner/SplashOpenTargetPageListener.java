package com.ixtavio.acs.splash.ad.apiimpl.listner;

/** The host's own opening of an ad's target page, for hosts that open web pages or deep links themselves. */
public interface SplashOpenTargetPageListener {
}
