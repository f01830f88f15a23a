/*
 * Abstract class with no members, so subclasses inherit nothing from it.
 */
package com.oplus.filemanager.provider;

public abstract class ProviderBase {
}
