/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.oplus.filemanager.melvirex.ui;

public abstract class MelviRexBase {
}
