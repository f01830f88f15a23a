/*
 * Abstract base type with no members; subclasses inherit nothing.
 */
package com.oplus.filemanager.recent.utils;

public abstract class RecentBase {
}
