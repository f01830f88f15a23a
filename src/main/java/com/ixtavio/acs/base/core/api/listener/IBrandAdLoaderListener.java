package com.ixtavio.acs.base.core.api.listener;

/** Hears the result of a brand ad load. */
public interface IBrandAdLoaderListener<AD> {
    void onAdLoadFailed(int code, String msg);
}
