package com.velvatra.common.utils;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

import lazyvalue.LazyValue;

public final class Injector implements KoinComponent {
    public static final Injector INSTANCE = new Injector();

    /**
     * lazy must be non-null. resolve is only an alias for this method.
     */
    public static final Object getValue(LazyValue lazy) {
        return lazy.getValue();
    }

    public static final Object resolve(LazyValue resolver) {
        return getValue(resolver);
    }

    /**
     * Uses the default KoinComponent lookup of the shared Koin instance.
     */
    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
