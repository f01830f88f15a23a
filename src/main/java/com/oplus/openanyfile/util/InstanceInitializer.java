/*
 * Factory that the lazy HansFreezeManager holder calls on first access; each invoke builds a new
 * manager, so sharing one instance relies on the lazy wrapper.
 */
package com.oplus.openanyfile.util;

import kotlin.jvm.functions.Function0;

public final class InstanceInitializer implements Function0<HansFreezeManager> {

    public static final InstanceInitializer INSTANCE = new InstanceInitializer();

    public InstanceInitializer() {
    }

    @Override
    public final HansFreezeManager invoke() {
        return new HansFreezeManager();
    }
}
