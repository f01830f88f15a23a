/*
 * Holds an initialization vector and encrypted content, both as strings.
 */
package app.crypto

data class EncryptDataModel(
    val iv: String,
    val encryptContent: String
)
