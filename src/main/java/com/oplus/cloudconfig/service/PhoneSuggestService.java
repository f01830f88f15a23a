/*
 * Declares the "phone_suggest" config, type 2, delivered as an observable File.
 */
package com.oplus.cloudconfig.service;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.observable.Observable;

import java.io.File;

@Config(configCode = "phone_suggest", type = 2)
public interface PhoneSuggestService {
    Observable<File> getFile();
}
