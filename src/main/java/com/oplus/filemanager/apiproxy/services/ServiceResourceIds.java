/*
 * Holds one non-final static int identifier that other code reads.
 */
package com.oplus.filemanager.apiproxy.services;

public abstract class ServiceResourceIds {
    public static int activity_open_file = 2131492900;
}
