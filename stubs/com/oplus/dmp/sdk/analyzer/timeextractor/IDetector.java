/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): one step of a detector chain.
 */
package com.oplus.dmp.sdk.analyzer.timeextractor;

public interface IDetector<I, O> {
    O detect(Chain<I, O> chain);

    /** The chain a detector runs in: its input and the output so far; proceed hands the rest on. */
    interface Chain<I, O> {
        I getInput();

        O getOutput();

        O proceed(I input);
    }
}
