/*
 * A final checked exception type that declares no fields or constructors of its own.
 */
package com.oplus.fileservice.utils;

public final class CommonException extends Exception {
}
