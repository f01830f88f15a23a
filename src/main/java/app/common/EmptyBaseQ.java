package app.common;

/**
 * 占位
 */
public abstract class EmptyBaseQ {
}
