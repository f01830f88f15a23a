/*
 * Extends `Throwable` directly rather than `Exception`, so a `catch (Exception)` block does not
 * catch it.
 */
package com.oplus.fileservice.utils;

public final class CommonThrowable extends Throwable {
}
