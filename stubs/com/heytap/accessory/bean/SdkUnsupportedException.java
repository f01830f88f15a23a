/*
 * Stand-in for the accessory framework SDK (outside this program; no registry serves it): the error
 * it throws when the framework is missing.
 * The framework is absent here, so nothing initialises. The README names it.
 */
package com.heytap.accessory.bean;

public class SdkUnsupportedException extends Exception {
    public SdkUnsupportedException(String message) {
        super(message);
    }
}
