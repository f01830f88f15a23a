package com.ixtavio.acs.base.core.api.listener;

/** Hears the result of an asynchronous ad entity load. */
public interface IAdEntityLoaderListener {
    void onFailed(int code, String msg);
}
