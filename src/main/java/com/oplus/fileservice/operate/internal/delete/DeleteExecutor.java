package com.oplus.fileservice.operate.internal.delete;

import app.operate.OperateResult;

import java.util.List;

public interface DeleteExecutor {
    /**
     * Takes a raw List, so this interface leaves the element type unchecked.
     */
    OperateResult execute(List list);
}
