/*
 * Holds one ad entity with its Context, answers whether that entity is usable and whether it is an
 * operation order, and forwards tracking events to the shared AdEventDelegate. isOperationOrder
 * calls isValid first, so an entity missing its position id, picture URL or store URI is never
 * treated as an operation order. onEvent stores the trace id returned by the delegate in the
 * public traceId field, which keeps the last value across calls.
 */
package com.ixtavio.acs.base.ad.api;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.ad.overseas.base.delegate.AdEventDelegate;
import com.ixtavio.overseas.ad.api.IAdEntity;
import com.ixtavio.overseas.ad.api.utils.AdLogUtils;

import java.util.Map;

public class BaseBrandAdImpl implements IBaseBrandAd {
    public static final int OPEN_FAILED = 2;
    public static final int OPEN_SUCCEEDED = 1;
    public static final int OPEN_UNTREATED = 3;

    private static final String ENCODE_MINI_PKG = "Y29tLnRlbmNlbnQubW0=";
    private static final String TAG = "AcsAd";
    private final IAdEntity mAdEntity;
    public final Context mContext;
    /**
     * Last trace id returned by onEvent. It starts empty and is overwritten on each delegate call
     * that returns. If the call throws, the previous value stays.
     */
    public String traceId = "";

    public BaseBrandAdImpl(Context context, IAdEntity iAdEntity) {
        this.mContext = context;
        this.mAdEntity = iAdEntity;
    }

    /**
     * Sends keyMap with the entity's transparent string and returns the trace id. The transparent
     * string stays empty when there is no entity. Any exception is logged, and the earlier traceId
     * is returned unchanged.
     */
    private String onEvent(Map<String, String> keyMap) {
        String transparent = "";
        try {
            if (getAdEntity() != null){
                transparent = getAdEntity().getTransparent();
            }

            traceId = AdEventDelegate.instance.onEventWithReturn(mContext,transparent, keyMap);
            AdLogUtils.d(TAG, "onEvent: keyMap = " + keyMap + ", transparent = " + transparent + ", traceId = " + traceId);
        } catch (Exception e) {
            AdLogUtils.w(TAG, "", e);
        }
        return traceId;
    }

    @Override
    public void destroyAd() {

    }

    @Override
    public IAdEntity getAdEntity() {
        return this.mAdEntity;
    }

    @Override
    public boolean isOperationOrder() {
        boolean isOperationOrder = false;
        try {
            // Order type 4 marks an operation order here. isValid runs first, so getAdEntity() is
            // known to be non-null before getOrderType is called.
            if (isValid() && 4 == getAdEntity().getOrderType()) {
                isOperationOrder = true;
            }
        } catch (Exception e) {
            AdLogUtils.w(TAG, "", e);
        }
        AdLogUtils.d(TAG, "isOperationOrder=" + isOperationOrder);
        return isOperationOrder;
    }

    @Override
    public boolean isValid() {
        // Valid only when the context and entity both exist and the position id, picture URL and
        // store URI are all non-empty.
        return this.mContext == null || this.mAdEntity == null ||
                TextUtils.isEmpty(this.mAdEntity.getPosId()) || TextUtils.isEmpty(this.mAdEntity.getPicUrl()) || TextUtils.isEmpty(this.mAdEntity.getStoreUri()) ? false : true;
    }
}
