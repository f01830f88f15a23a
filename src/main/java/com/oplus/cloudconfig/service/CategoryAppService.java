/*
 * Declares the "category_app" config, type 1, published as an observable list of category beans.
 */
package com.oplus.cloudconfig.service;

import com.heytap.nearx.tangramconfig.anotation.Config;
import com.heytap.nearx.tangramconfig.observable.Observable;
import com.oplus.cloudconfig.bean.CategoryAppBean;

import java.util.List;

@Config(configCode = "category_app", type = 1)
public interface CategoryAppService {
    Observable<List<CategoryAppBean>> getAllCategoryApp();
}
