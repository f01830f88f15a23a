/*
 * Decodes byte arrays as UTF-8 text and exposes BrandProvider.brandName, either directly or as a
 * one-element list.
 */
package brand

fun toUtf8String(bytes: ByteArray): String {
    return bytes.decodeUtf8String()
}

fun ByteArray.decodeUtf8String(): String {
    return String(this, Charsets.UTF_8)
}

fun brandForRegion(region: String): String {
    return BrandProvider.brandName
}

fun brandList(): List<String> {
    return listOf(BrandProvider.brandName)
}
