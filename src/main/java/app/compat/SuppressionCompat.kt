package app.compat

import throwable.util.ThrowableHelper

/**
 * Suppressed exceptions go on the Throwable itself only from SDK 19, and the base helper handles
 * older levels.
 */
internal abstract class SuppressionCompat : ThrowableHelper() {

    override fun addSuppressed(cause: Throwable, exception: Throwable) =
        if (isSdkAtLeast(19)) cause.addSuppressed(exception) else super.addSuppressed(cause, exception)

    // An unknown SDK level counts as new enough.
    private fun isSdkAtLeast(sdk: Int): Boolean = when (
        val value = BuildInfo.sdkInt
    ) {
        null -> true
        else -> value >= sdk
    }

    private object BuildInfo {
        // Android SDK level, or null when it can't be read.
        val sdkInt: Int? = try {
            // Off Android this class is absent; the throw is caught and yields null.
            val buildClass = Class.forName("android.os.Build\$VERSION")
            val sdkIntValue = buildClass.getField("SDK_INT").get(null) as? Int

            // A zero or negative SDK value counts as unreadable.
            if (sdkIntValue != null && sdkIntValue > 0) sdkIntValue else null
        } catch (t: Throwable) {
            null
        }
    }
}
