/*
 * Abstract class with no members, so it can only be subclassed and adds nothing.
 */
package app.common;

public abstract class EmptyBaseA{
}
