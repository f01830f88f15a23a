/*
 * Checks an extension case-insensitively against psd, dwg and dxf; a leading dot makes it fail.
 */
package file.cad

interface CadFileTypes {

    companion object CadFileChecker {
        fun isCadExtension(ext: String): Boolean =
            ext.equals("psd", true) ||
                ext.equals("dwg", true) ||
                ext.equals("dxf", true)
    }
}
