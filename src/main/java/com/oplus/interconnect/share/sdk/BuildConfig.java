package com.oplus.interconnect.share.sdk;

/**
 * The class BuildConfig used for developer.
 *
 */
public final class BuildConfig {

    /**
     * DEBUG is false for release build,and true for internal test build.
     */
    public static final boolean DEBUG = true;

    /**
     * LIBRARY_PACKAGE_NAME is the package name for share sdk project.
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.oplus.interconnect.share.sdk";

    /**
     * BUILD_TYPE is build mode name,include debug,release,etc.
     */
    public static final String BUILD_TYPE = "debug";
}
