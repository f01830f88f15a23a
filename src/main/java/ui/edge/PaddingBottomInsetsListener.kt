package ui.edge

import android.view.View
import androidx.core.view.WindowInsetsCompat
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.StatusBarUtils

/**
 * A class for managing the bottom padding of a view in response to system insets.
 * This class listens for changes in the window insets and adjusts the view's padding accordingly.
 *
 * @property updatePaddingBottom A callback interface for handling padding updates.
 */
open class PaddingBottomInsetsListener(
    private val updatePaddingBottom: PaddingListener
) : EdgeInsetsListener() {

    /**
     * Runs only when the insets differ from the last applied ones. The view's top padding is kept
     * as it is.
     */
    override fun applyInsets(v: View, insets: WindowInsetsCompat) {
        val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // systemInsets.d goes either to the view's bottom padding or to navPaddingBottom, never
        // both, and the other is 0. With d = 48 the callback gets (0, 48) when padding is
        // separated, otherwise (48, 0).
        val paddingBottom = if (StatusBarUtils.shouldSeparateNavPadding()) 0 else systemInsets.bottom
        v.setPadding(systemInsets.left, v.paddingTop, systemInsets.right, paddingBottom)
        val navPaddingBottom = if (StatusBarUtils.shouldSeparateNavPadding()) systemInsets.bottom else 0
        FileLogger.debugWithTag(TAG, "onApplyInsets paddingBottom $paddingBottom, navPaddingBottom $navPaddingBottom")
        updatePaddingBottom.onPaddingBottomUpdate(
            paddingBottom = paddingBottom,
            navPaddingBottom = navPaddingBottom
        )
    }

    companion object {
        private const val TAG = "RootViewPersistentInsetsCallback"
    }
}
