/*
 * Maps integer archive type codes to helper instances: createCompressor returns a writer and
 * createDecompressor returns a reader, or null for any code they do not handle. Codes are shared
 * with the header-signature table, so a detected type can be passed straight to the factory
 * methods.
 */
package com.velvatra.fileoperate.compress

import android.util.ArrayMap
import com.velvatra.fileoperate.decompress.DecompressHelper
import com.velvatra.fileoperate.decompress.JarDecompressHelper
import com.velvatra.fileoperate.decompress.P7ZipDecompressHelper
import com.velvatra.fileoperate.decompress.RarDecompressHelper
import com.velvatra.fileoperate.decompress.ZipDecompressHelper

abstract class CompressFactory {
    companion object {
        private const val FIRST_SIGNATURE = "526172" // Rar header signature
        private const val SECOND_SIGNATURE = "504b3" // Pk header signature
        private const val THIRD_SIGNATURE = "757374" // Tar header signature
        /**
         * Keys are hex prefixes of a file header; values use the factory's type codes, e.g. the
         * Rar prefix maps to 4, matching RarDecompressHelper.
         */
        private val SIGNATURE_TYPES: ArrayMap<String, Int> = ArrayMap()

        init {
            SIGNATURE_TYPES.put(FIRST_SIGNATURE, 4)
            SIGNATURE_TYPES.put(SECOND_SIGNATURE, 1)
            SIGNATURE_TYPES.put(THIRD_SIGNATURE, 3)
        }

        /**
         * Only code 1 yields a compressor; every other code returns null.
         */
        fun createCompressor(type: Int): CompressHelper? {
            when (type) {
                1 -> return ZipCompressHelper()
            }
            return null
        }

        /**
         * Code 3, which the signature table assigns to Tar, has no branch here and returns null.
         */
        fun createDecompressor(type: Int): DecompressHelper? {
            when (type) {
                1 -> return ZipDecompressHelper()
                2 -> return JarDecompressHelper()
                4 -> return RarDecompressHelper()
                5 -> return P7ZipDecompressHelper()
            }
            return null
        }
    }
}
