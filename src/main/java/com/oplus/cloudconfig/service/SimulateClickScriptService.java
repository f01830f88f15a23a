/*
 * Declares the "simulate_click_script" config, type 2, whose script arrives as an observable File.
 */
package com.oplus.cloudconfig.service;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.observable.Observable;

import java.io.File;

@Config(configCode = "simulate_click_script", type = 2)
public interface SimulateClickScriptService {
    Observable<File> getScriptFile();
}
