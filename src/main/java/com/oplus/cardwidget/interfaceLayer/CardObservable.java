/*
 * Registers Function1 consumers for keyed data by one string key, a key list or a byte-array key;
 * removal works by string key only.
 */
package com.oplus.cardwidget.interfaceLayer;

import java.util.List;

import callback.Function1;

public interface CardObservable<T extends com.oplus.cardwidget.domain.observe.data.ObservableData> extends com.oplus.cardwidget.domain.observe.BaseObservable {
    void observeAll(List<String> keysToListen, Function1 consumer);

    void observe(String key, Function1 consumer);

    void observeData(byte[] key, Function1 consumer);

    void unObserve(String key);
}
