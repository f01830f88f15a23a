package com.ixtavio.acs.splash.ad.api;

/** A floater brand ad. */
public interface IFloatAd extends IBrandAd {
}
