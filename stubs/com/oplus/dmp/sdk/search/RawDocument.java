/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): an indexed document as listed by queryDocuments: its key and checksum.
 */
package com.oplus.dmp.sdk.search;

public class RawDocument {
    private final Object mIdentification;
    private final long mChecksum;

    public RawDocument(Object identification, long checksum) {
        mIdentification = identification;
        mChecksum = checksum;
    }

    public Object getIdentification() {
        return mIdentification;
    }

    public long getChecksum() {
        return mChecksum;
    }
}
