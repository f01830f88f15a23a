package accessibility.selector

import android.view.accessibility.AccessibilityNodeInfo

/**
 * Node lookups of the selector on the accessibility tree.
 */
object AccessibilityNodes {

    /**
     * Nodes whose view id is [id]. A bare id ("btn_send") matches any package's id of that name,
     * a full one ("com.tencent.mm:id/btn_send") only itself.
     */
    fun findNodesById(root: AccessibilityNodeInfo, id: String): List<AccessibilityNodeInfo> {
        if (id.isEmpty()) {
            return emptyList()
        }
        val found = runCatching { root.findAccessibilityNodeInfosByViewId(id) }.getOrNull()
        if (!found.isNullOrEmpty() || id.contains(":id/")) {
            return found ?: emptyList()
        }
        val result = ArrayList<AccessibilityNodeInfo>()
        collect(root, result) { it.viewIdResourceName?.substringAfter(":id/") == id }
        return result
    }

    /**
     * Nodes showing [text]. Directly asks the tree's own text search, which also matches parts of
     * texts and descriptions; otherwise walks the tree for nodes whose text or description equals
     * it.
     */
    fun findNodesByText(root: AccessibilityNodeInfo, text: String, directly: Boolean): List<AccessibilityNodeInfo> {
        if (text.isEmpty()) {
            return emptyList()
        }
        if (directly) {
            return runCatching { root.findAccessibilityNodeInfosByText(text) }.getOrNull() ?: emptyList()
        }
        val result = ArrayList<AccessibilityNodeInfo>()
        collect(root, result) { matchesTextOrDesc(it, text) == true }
        return result
    }

    /** Whether the node's text or description equals [text]; null when it has neither. */
    fun matchesTextOrDesc(node: AccessibilityNodeInfo, text: String): Boolean? {
        val nodeText = node.text?.toString()
        val desc = node.contentDescription?.toString()
        if (nodeText == null && desc == null) {
            return null
        }
        return nodeText == text || desc == text
    }

    private fun collect(
        node: AccessibilityNodeInfo,
        result: MutableList<AccessibilityNodeInfo>,
        predicate: (AccessibilityNodeInfo) -> Boolean
    ) {
        if (predicate(node)) {
            result.add(node)
        }
        for (i in 0 until node.childCount) {
            node.getChild(i)?.let { collect(it, result, predicate) }
        }
    }
}
