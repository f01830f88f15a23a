/*
 * Holds six private byte arrays in a companion object and exposes three of them through getters
 * that return the stored array itself rather than a copy, so any caller writing into it changes
 * the shared data.
 */
package brand

abstract class BrandNames {
    companion object BrandNamesAccessor {
        private val brandBytes1 = byteArrayOf(67, 111, 108, 111, 114, 79, 83)
        private val brandBytes2 = byteArrayOf(79, 80, 80, 79)
        private val brandBytes3 = byteArrayOf(111, 112, 112, 111)
        private val brandBytes4 = byteArrayOf(111, 110, 101, 112, 108, 117, 115)
        private val brandBytes5 = byteArrayOf(109, 111, 98, 105)
        private val brandBytes6 = byteArrayOf(104, 101, 121, 116, 97, 112)
        
        fun getBrandBytes6(): ByteArray = brandBytes6
        fun getBrandBytes5(): ByteArray = brandBytes5
        fun getBrandBytes3(): ByteArray = brandBytes3
    }
}
