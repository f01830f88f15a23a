package com.oplus.filemanager.interfaze.touchshare;

import java.util.List;

import kotlin.collections.p_2;

import app.base.BaseSelectionViewModel;

public abstract class TouchShareNotSupportSupplier extends TouchShareSupplier {

    public TouchShareNotSupportSupplier(int type, BaseSelectionViewModel selectionViewModel) {
        super(type, selectionViewModel);
    }

    /**
     * Available only when the parent check passes and this supplier is not disabled.
     */
    @Override
    public boolean isAvailable() {
        return super.isAvailable() && !isDisabled();
    }

    /**
     * Every touch is consumed: the subclass hook runs and true is always returned.
     */
    @Override // com.oplus.filemanager.interfaze.touchshare.TouchShareSupplier
    public boolean interceptTouch() {
        onNotSupported();
        return true;
    }

    @Override
    public List get() {
        return p_2.j();
    }

    public abstract void onNotSupported();
}
