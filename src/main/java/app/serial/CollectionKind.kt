/*
 * Groups the ListKind and MapKind singletons under one SerialKind subtype.
 */
package app.serial

public sealed class CollectionKind : SerialKind() {
    public object ListKind : CollectionKind()

    public object MapKind : CollectionKind()
}
