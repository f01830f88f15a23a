/*
 * Declares the "picker_blacklist" config, type 1. getAll publishes blacklist beans as an
 * observable list. getId is keyed by configId "picker_blacklist" and takes a @Default string.
 */
package com.oplus.cloudconfig.service;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.anotation.Default;
import com.heytap.nearx.tangramconfig.anotation.Key;
import com.heytap.nearx.tangramconfig.observable.Observable;
import com.oplus.cloudconfig.bean.PickerBlackBean;

import java.util.List;

@Config(configCode = "picker_blacklist", type = 1)
public interface PickerBlacklistService {
    Observable<List<PickerBlackBean>> getAll();

    @Key(configId = "picker_blacklist", nonull = true)
    String getId(@Default String str);
}
