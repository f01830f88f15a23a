/*
 * Root of the kind singletons. toString gives the simple class name, and hashCode is that name's
 * hash.
 */
package app.serial

public sealed class SerialKind {

    public object PolymorphicKind : SerialKind()

    public object ContextualKind : SerialKind()

    override fun hashCode(): Int {
        return toString().hashCode()
    }

    override fun toString(): String {
        return this::class.simpleName!!
    }
}
