/*
 * Extends BaseOperation.FileLists with a long time value and a boolean flag, both fixed in the
 * constructor and exposed through getters; the three lists go straight to the superclass.
 */
package com.velvatra.recyclebin.operation;

import java.util.ArrayList;

public final class TimedOperation extends BaseOperation.FileLists {
    public final long time;
    public final boolean flag;

    public TimedOperation(ArrayList firstList, ArrayList secondList, ArrayList thirdList, long time, boolean flag) {
        super(firstList, secondList, thirdList);
        this.time = time;
        this.flag = flag;
    }

    public final boolean getFlag() {
        return this.flag;
    }

    public final long getTime() {
        return this.time;
    }
}
