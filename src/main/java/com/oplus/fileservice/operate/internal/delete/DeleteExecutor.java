package com.oplus.fileservice.operate.internal.delete;

import app.call.FileInfo2;
import app.operate.OperateResult;

import java.util.List;

public interface DeleteExecutor {
    /** Deletes, erases or recycles the given files. */
    OperateResult execute(List<FileInfo2> list);
}
