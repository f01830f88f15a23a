/*
 * Declares the "cloud_prilaria_config_param_new" config, type 1, delivered as one observable
 * parameter bean.
 */
package com.oplus.cloudconfig.service;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.observable.Observable;
import com.oplus.cloudconfig.bean.CloudDocumentConfigParam;

@Config(configCode = "cloud_prilaria_config_param_new", type = 1)
public interface CloudDocumentService {
    Observable<CloudDocumentConfigParam> getData();
}
