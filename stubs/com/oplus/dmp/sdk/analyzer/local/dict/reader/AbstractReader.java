/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): where a dictionary file is read from.
 */
package com.oplus.dmp.sdk.analyzer.local.dict.reader;

import java.io.IOException;
import java.io.Reader;

public abstract class AbstractReader {
    /** A new reader on each call; the caller closes it. */
    public abstract Reader getReader() throws IOException;
}
