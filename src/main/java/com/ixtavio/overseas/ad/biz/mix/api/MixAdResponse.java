/*
 * Read-only wrapper that forwards every getter, unchanged, to the IMixAdResponse given at
 * construction. Its result code, message, ids, request type, timing record and ad data all come
 * from that wrapped object. Because the wrapped response is never null-checked, it must not be
 * null, or every getter throws a NullPointerException.
 */
package com.ixtavio.overseas.ad.biz.mix.api;

import com.ixtavio.overseas.ad.api.AdRequestType;
import com.ixtavio.overseas.ad.biz.mix.interapi.entity.MixAdData;
import com.ixtavio.overseas.ad.biz.mix.interapi.interdata.CostTimeRecord;

import java.util.List;

public final class MixAdResponse implements IMixAdResponse {
    public final IMixAdResponse response;

    public MixAdResponse(IMixAdResponse response) {
        this.response = response;
    }

    @Override
    public AdRequestType getAdRequestType() {
        return response.getAdRequestType();
    }

    @Override
    public String getChainId() {
        return response.getChainId();
    }

    @Override
    public CostTimeRecord getCostTime() {
        return response.getCostTime();
    }

    @Override
    public List<String> getPlacementIdList() {
        return response.getPlacementIdList();
    }

    @Override
    public int getRet() {
        return response.getRet();
    }

    @Override
    public String getPosId() {
        return response.getPosId();
    }

    @Override
    public MixAdData getMixAdData() {
        return response.getMixAdData();
    }

    @Override
    public String getMsg() {
        return response.getMsg();
    }
}
