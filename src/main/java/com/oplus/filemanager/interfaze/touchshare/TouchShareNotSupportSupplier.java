package com.oplus.filemanager.interfaze.touchshare;

import java.util.List;

import kotlin.collections.CollectionsKt;

import app.base.BaseSelectionViewModel;

public abstract class TouchShareNotSupportSupplier extends TouchShareSupplier {

    public TouchShareNotSupportSupplier(int type, BaseSelectionViewModel selectionViewModel) {
        super(type, selectionViewModel);
    }

    /**
     * Available only when the parent has tap share on and this supplier's registration is not blocked.
     */
    public boolean isAvailable() {
        return getTapShareEnabled() && !isRegisterBlocked();
    }

    /**
     * Every touch is consumed: the subclass hook runs and true is always returned.
     */
    @Override // com.oplus.filemanager.interfaze.touchshare.TouchShareSupplier
    public boolean shouldIntercept() {
        onNotSupported();
        return true;
    }

    @Override
    public List get() {
        return CollectionsKt.emptyList();
    }

    public abstract void onNotSupported();
}
