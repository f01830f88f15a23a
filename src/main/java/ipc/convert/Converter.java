/*
 * Converts one object into another; each implementation casts its argument to the type it expects.
 */
package ipc.convert;

public interface Converter {
    Object convert(Object val);
}
