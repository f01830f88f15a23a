/*
 * Exposes the AdStrategyBase behaviour through the single shared INSTANCE, because the private
 * constructor blocks any other instance.
 */
package com.ixtavio.overseas.ad.entry.api;

import com.ixtavio.overseas.ad.strategy.api.AdStrategyBase;

public final class InterceptUtils extends AdStrategyBase {

    public static final InterceptUtils INSTANCE = new InterceptUtils();
    private InterceptUtils() {
    }
}
