/*
 * Empty abstract class that declares no fields or methods.
 */
package com.velvatra.common.utils;

public abstract class ReservedBase {
}
