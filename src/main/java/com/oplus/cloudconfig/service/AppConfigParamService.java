/*
 * Declares the "app_config_param" config, type 2, delivered as an observable File.
 */
package com.oplus.cloudconfig.service;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.observable.Observable;

import java.io.File;

@Config(configCode = "app_config_param", type = 2)
public interface AppConfigParamService {
    Observable<File> getFile();
}
