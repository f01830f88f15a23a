package accessibility.selector

import android.view.accessibility.AccessibilityNodeInfo

/**
 * The nodes a step's action found on the page, kept on the run's [Status].
 */
data class SearchResult(val action: UiAction, val nodes: List<AccessibilityNodeInfo>)
