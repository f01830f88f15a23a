package com.ixtavio.overseas.ad.biz.mix.api;

import com.ixtavio.overseas.ad.api.AdRequestType;
import com.ixtavio.overseas.ad.biz.mix.interapi.entity.MixAdData;
import com.ixtavio.overseas.ad.biz.mix.interapi.interdata.CostTimeRecord;

import java.util.List;

/** What a mix request answers. */
public interface IMixAdResponse {
    AdRequestType getAdRequestType();

    String getChainId();

    CostTimeRecord getCostTime();

    List<String> getPlacementIdList();

    int getRet();

    String getPosId();

    MixAdData getMixAdData();

    String getMsg();
}
