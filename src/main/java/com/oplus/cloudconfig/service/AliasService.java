/*
 * Declares access to the "folder_alias" config through annotations. getId is keyed by configId
 * "folder_alias" and takes a @Default string. getAllAliases publishes alias beans as an observable
 * list.
 */
package com.oplus.cloudconfig.service;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.anotation.Default;
import com.heytap.nearx.tangramconfig.anotation.Key;
import com.heytap.nearx.tangramconfig.observable.Observable;
import com.oplus.cloudconfig.bean.AliasBean;

import java.util.List;

@Config(configCode = "folder_alias", type = 1)
public interface AliasService {
    @Key(configId = "folder_alias", nonull = true)
    String getId(@Default String str);

    Observable<List<AliasBean>> getAllAliases();
}
