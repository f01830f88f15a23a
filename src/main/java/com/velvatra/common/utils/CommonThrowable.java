/*
 * Throwable subclass with no fields or constructors of its own.
 */
package com.velvatra.common.utils;

public final class CommonThrowable extends Throwable {
}
