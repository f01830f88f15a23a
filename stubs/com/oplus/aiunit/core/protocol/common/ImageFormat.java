/* Stand-in for the AI unit SDK's frame image formats (com.oplus.aiunit, absent): a text frame carries none. */
package com.oplus.aiunit.core.protocol.common;

public enum ImageFormat {
    IGNORED(0);

    private final int value;

    ImageFormat(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
