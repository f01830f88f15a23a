package com.ixtavio.acs.base.ad.api.delegate;

import android.content.Context;

import it.NetRequest;
import it.NetResponse;

/**
 * Pluggable executor that NetWorkUtils uses to run a request and return its response.
 */
public interface INetWorkDelegate {
    NetResponse execute(Context context, NetRequest request);
}
