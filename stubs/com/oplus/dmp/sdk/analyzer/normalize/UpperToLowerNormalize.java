/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): lowercases dictionary lines.
 */
package com.oplus.dmp.sdk.analyzer.normalize;

import java.util.Locale;

public class UpperToLowerNormalize implements INormalize {
    @Override
    public String normalize(String text) {
        return text == null ? null : text.toLowerCase(Locale.ROOT);
    }
}
