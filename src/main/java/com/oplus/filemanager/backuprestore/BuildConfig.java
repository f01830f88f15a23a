package com.oplus.filemanager.backuprestore;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.oplus.filemanager.backuprestore";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "oppoPallDomesticApilevelall";
  public static final String FLAVOR_B = "oppo";
  public static final String FLAVOR_P = "pall";
  public static final String FLAVOR_apilevel = "apilevelall";
  public static final String FLAVOR_region = "domestic";
}
