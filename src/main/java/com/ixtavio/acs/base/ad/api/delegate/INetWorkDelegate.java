/*
 * Contract for executing an HttpRequest, letting NetWorkUtils route requests through a pluggable
 * implementation.
 */
package com.ixtavio.acs.base.ad.api.delegate;

import android.content.Context;

import net.HttpRequest;
import net.HttpResponse;

public interface INetWorkDelegate {
    HttpResponse execute(Context context, HttpRequest request);
}
