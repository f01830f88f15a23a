/*
 * Empty final class with no fields or methods; it cannot be subclassed.
 */
package com.oplus.dropdrag;

public final class DropDragHelper {

}
