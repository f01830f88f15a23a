/*
 * Declares a share controller with blocking startShare and awaitResult calls, both of which can
 * throw InterruptedException or ExecutionException, along with a Boolean callback, reset and
 * release.
 */
package com.oplus.filemanager.interfaze.touchshare;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import kotlin.Pair;

public interface TouchShareController {
    boolean awaitResult(int type) throws InterruptedException, ExecutionException;

    Pair parseShareIntent(Intent intent);

    void release();

    void reset();

    void setCallback(Consumer<Boolean> consumer);

    boolean startShare(int type, List files) throws InterruptedException, ExecutionException;
}
