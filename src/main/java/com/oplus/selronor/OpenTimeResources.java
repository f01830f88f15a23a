/*
 * Holds a single mutable static int field; nothing in this class reads or changes it.
 */
package com.oplus.selronor;

public abstract class OpenTimeResources {
    public static int file_format = 2130903082;
}
