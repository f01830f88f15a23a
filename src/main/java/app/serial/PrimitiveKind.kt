/*
 * Groups the ClassKind, ObjectKind and EnumKind singletons under one SerialKind subtype.
 */
package app.serial

public sealed class PrimitiveKind : SerialKind() {
    public object ClassKind : PrimitiveKind()

    public object ObjectKind : PrimitiveKind()

    public object EnumKind : PrimitiveKind()
}
