package app.privacy2

/**
 * The file or folder a collected piece of personal information was found in.
 */
data class PrivacyInfoLocation(val path: String)
