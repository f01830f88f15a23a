/*
 * Carries three file lists, handed unchanged to BaseOperation.FileLists, plus a keepOriginal flag
 * fixed at construction and read through isKeepOriginal.
 */
package com.velvatra.recyclebin.operation;

import java.util.ArrayList;

public final class KeepOriginalOperation extends BaseOperation.FileLists {
    public final boolean keepOriginal;

    public KeepOriginalOperation(ArrayList firstList, ArrayList secondList, ArrayList thirdList, boolean keepOriginal) {
        super(firstList, secondList, thirdList);
        this.keepOriginal = keepOriginal;
    }

    public final boolean isKeepOriginal() {
        return this.keepOriginal;
    }
}
