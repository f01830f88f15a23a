package com.velvatra.common.utils;

/** FileManagerUtils under the name its callers import. */
public abstract class FeatureUtils extends FileManagerUtils {
}
