/*
 * Finds accessibility nodes that match a UiAction's id, id-chain, text, class and index rules.
 * find reads the service from serviceBridge and searches rootInActiveWindow through findInNode.
 * Only if that yields nothing does it try each window root in order, returning the first non-empty
 * result. findInNode handles the contentBack step, the select_in_parent mode and widgetIndex
 * navigation with child checks, and hands the base match to findByAction, which chooses between
 * findNodesByChain and text search before filtering. findWebNode reports through the webNode
 * field, which findInNode reads and resets at once; findScrollableParent applies findNodes in the
 * same window order.
 */
package accessibility.selector

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityNodeInfo
import com.oplus.filemanager.simulateclick.FindByIdAndTextNextIdLogger
import com.oplus.filemanager.simulateclick.FindByIdNextIdLogger
import kotlin.math.abs

/**
 * 页面元素选择器，负责根据规则查找页面节点
 */
class UiSelector internal constructor(private val serviceBridge: ServiceBridge) {

    companion object {
        private const val TAG = "UiSelector"
        /**
         * widgetIndex step that moves to the parent; 0..99 select children, so 100 lies just
         * outside that range, and negative values count from the end.
         */
        private const val SCROLL_PARENT_INDEX = 100

        /**
         * 判断从节点链路中查找节点，按Id查找
         *
         * @param nodeInfo              根节点
         * @param widgetIdList          查询组件的id列表
         * @param onFindByNextIdInList  找到一个节点回调
         * @return  找到的节点信息， null表示未找到或查询条件不满足
         */
        fun findNodesByChain(nodeInfo: AccessibilityNodeInfo, action: UiAction, widgetIdList: MutableList<String>?, onFindByNextIdInList: (String) -> Unit): List<AccessibilityNodeInfo>? {
            // The first entry of a passed list is tried first; on the initial call, with no list,
            // action.widgetId is tried. Example: widgetId "a", widgetIdList ["b","c"]: "a" fails,
            // "b" is logged and the call recurses on [b,c]; "b" fails and is removed, then "c" is
            // logged and tried; if "c" fails too the list empties and null is returned, and if it
            // matches, its nodes are returned.
            var rootNodeId: String?
            if (widgetIdList != null && widgetIdList.isNotEmpty()) {
                rootNodeId = widgetIdList[0]
            } else {
                rootNodeId = action.widgetId
            }
            //Step1:先找根节点
            var accessibilityNodeInfoList: List<AccessibilityNodeInfo>? = null
            // An empty or null id skips the search, leaving the result null, which counts as not
            // found below.
            if (!rootNodeId.isNullOrEmpty()) {
                accessibilityNodeInfoList = AccessibilityNodes.findNodesById(nodeInfo, rootNodeId)
            }
            //Step2：处理链路
            //Step2.1:如果入参的widgetIdList为空，则取传入的actionList参数
            val list: MutableList<String> = widgetIdList ?: action.widgetIdList?.toMutableList() ?: return accessibilityNodeInfoList
            if (accessibilityNodeInfoList.isNullOrEmpty() && list.isNotEmpty()) {
                //Step2.2:如果是入参不为空，说明是跟节点未找的，降级为链路查找
                if (widgetIdList != null) {
                    //删除根节点
                    list.removeAt(0)
                    //Step2.3: 所有链路都未找到，返回null
                    if (list.isEmpty()) {
                        return null
                    }
                }
                // The callback is told which id is tried next, before the recursive call searches
                // for it.
                onFindByNextIdInList.invoke(list[0])
                //根节点未找到，则尝试递归查找
                return findNodesByChain(nodeInfo, action, list, onFindByNextIdInList)
            }
            //返回根节点
            return accessibilityNodeInfoList
        }

        /**
         * Returns null when no id or text is set, or when an id-only or input search finds
         * nothing; the text paths return a list that may be empty. With both id and text, input
         * actions filter the id result by class alone and ignore the text.
         */
        private fun findByAction(parentNodeInfo: AccessibilityNodeInfo, action: UiAction): ArrayList<AccessibilityNodeInfo>? {
            var isFindById = false
            // The id mode is chosen when either the single id or the id list is non-empty.
            if (!action.widgetId.isNullOrEmpty() || (action.widgetIdList != null && action.widgetIdList!!.isNotEmpty())) {
                isFindById = true
            }
            var isFindWidgetByTxtDirectly = false
            if (action.widgetText != null && action.widgetText!!.isNotEmpty()) {
                isFindWidgetByTxtDirectly = true
            }
            var widgetIdList: ArrayList<AccessibilityNodeInfo>? = null
            if (isFindById && isFindWidgetByTxtDirectly) {
                // id : xxx, text : xxxx
                if (action.actionType == "input") {
                    val accessibilityNodeInfo = findNodesByChain(parentNodeInfo, action, null, FindByIdNextIdLogger::logFindByIdNext)

                    if (accessibilityNodeInfo != null && accessibilityNodeInfo.isNotEmpty()) {
                        widgetIdList = ArrayList<AccessibilityNodeInfo>()
                        for (nodeInfo_temp in accessibilityNodeInfo) {
                            // Exact equality with widgetType, not the substring match that
                            // filterByClassName uses.
                            if (action.widgetType == nodeInfo_temp.className) {
                                widgetIdList.add(nodeInfo_temp)
                            }
                        }
                    }
                } else {
                    val accessibilityNodeInfo = findNodesByChain(parentNodeInfo, action, null, FindByIdAndTextNextIdLogger::logFindByIdAndTextNext)
                    widgetIdList = ArrayList<AccessibilityNodeInfo>()
                    // The expected text goes through the same validateAction call, with the first
                    // inputMethod entry, that filterByText applies to node text and description,
                    // so both sides are compared in the same form.
                    val ExpectedTxt = ArgumentUtils.validateAction(action.inputMethod?.get(0), action.widgetText ?: "")
                    filterByText(ExpectedTxt, accessibilityNodeInfo, action, widgetIdList)
                }
            } else if (isFindById) {
                //只有id，按类型过滤
                val nodeInfoList = findNodesByChain(parentNodeInfo, action, null, FindByIdNextIdLogger::logFindByIdNext)
                if (nodeInfoList != null && nodeInfoList.isNotEmpty()) {
                    widgetIdList = ArrayList<AccessibilityNodeInfo>()
                    for (nodeInfo_temp in nodeInfoList) {
                        if (action.widgetType == nodeInfo_temp.className) {
                            widgetIdList.add(nodeInfo_temp)
                        }
                    }
                }
            } else if (isFindWidgetByTxtDirectly) {
                widgetIdList = ArrayList()
                val text = ArgumentUtils.validateAction(action.inputMethod?.get(0), action.widgetText ?: "")
                // Text-only mode: no id is involved, so every text hit still has to pass the class
                // and text checks in filterByText.
                val accessibilityNodeInfoList2 = AccessibilityNodes.findNodesByText(parentNodeInfo, text, action.isFindWidgetByTxtDirectly)
                filterByText(text, accessibilityNodeInfoList2, action, widgetIdList)
            }
            return widgetIdList
        }

        /**
         * Searches by id, text or both, together with the given class; an empty string marks a
         * criterion as absent. The id+text and text-only paths match className by substring, the
         * id-only path by equality: for className "ListView", a node of class
         * "android.widget.ListView" passes the first two but not the third. Returns null when
         * neither id nor text is set or when the id-only search finds nothing; otherwise returns a
         * list that may be empty.
         */
        fun findNodes(parentNodeInfo: AccessibilityNodeInfo, className: String, viewIdResNames: String, text: String, isFindWidgetByTxtDirectly: Boolean): java.util.ArrayList<AccessibilityNodeInfo>? {
            if (viewIdResNames.isNotEmpty() && text.isNotEmpty()) {
                val widgetIdList = java.util.ArrayList<AccessibilityNodeInfo>()
                val accessibilityNodeInfoList2 = AccessibilityNodes.findNodesById(parentNodeInfo, viewIdResNames)
                // With both id and text, the text is checked against the id hits by
                // matchesTextOrDesc rather than searched for.
                filterByClassName(text, accessibilityNodeInfoList2, className, widgetIdList)
                return widgetIdList
            } else if (viewIdResNames.isNotEmpty()) {
                val nodeInfoList = AccessibilityNodes.findNodesById(parentNodeInfo, viewIdResNames)
                if (nodeInfoList.isEmpty()) return null
                val widgetIdList = java.util.ArrayList<AccessibilityNodeInfo>()
                for (nodeInfo_temp in nodeInfoList) {
                    if (className == nodeInfo_temp.className) {
                        widgetIdList.add(nodeInfo_temp)
                    }
                }
                return widgetIdList
            } else if (text.isNotEmpty()) {
                val widgetIdList = java.util.ArrayList<AccessibilityNodeInfo>()
                val accessibilityNodeInfoList2 = AccessibilityNodes.findNodesByText(parentNodeInfo, text, isFindWidgetByTxtDirectly)
                filterByClassName(text, accessibilityNodeInfoList2, className, widgetIdList)
                return widgetIdList
            }
            return null
        }

        /**
         * Appends to widgetIdList, in place, each node whose class contains className and whose
         * text or description matches; an empty className matches every class. Only a true from
         * matchesTextOrDesc adds a node; false or null skips it.
         */
        private fun filterByClassName(text: String, accessibilityNodeInfoList: List<AccessibilityNodeInfo>?, className: String, widgetIdList: ArrayList<AccessibilityNodeInfo>) {
            if (text.isNotEmpty() && !accessibilityNodeInfoList.isNullOrEmpty()) {
                for (resultNode: AccessibilityNodeInfo in accessibilityNodeInfoList) {
                    if (resultNode.className?.contains(className) == true) {
                        val isSeleced: Boolean? = AccessibilityNodes.matchesTextOrDesc(resultNode, text)
                        if (isSeleced == true) {
                            widgetIdList.add(resultNode)
                        }
                    }
                }
            }
        }

        /**
         * Appends nodes of exactly widgetType whose text, or else whose description, passes
         * containsIgnoreSpaces against the expected text; when itemCheckType is "equals",
         * matchesText must also not return false. Nothing is added for a null or empty expected
         * text or an empty input list.
         */
        private fun filterByText(expectedTxt: String?, accessibilityNodeInfoList: List<AccessibilityNodeInfo>?, action: UiAction, widgetIdList: ArrayList<AccessibilityNodeInfo>) {
            if (!expectedTxt.isNullOrEmpty() && !accessibilityNodeInfoList.isNullOrEmpty()) {
                for (resultNode: AccessibilityNodeInfo in accessibilityNodeInfoList) {
                    if (action.widgetType != resultNode.className) {
                        continue
                    }
                    // Node text and description get the same validateAction transformation as the
                    // expected text; a null text or description becomes the empty string first.
                    val realStr = ArgumentUtils.validateAction(action.inputMethod?.get(0), resultNode.text?.toString() ?: "")
                    val realDesc = ArgumentUtils.validateAction(action.inputMethod?.get(0), resultNode.contentDescription?.toString() ?: "")
                    val isEnableEquals = action.itemCheckType == "equals"
                    // Text has priority: if the text passes containsIgnoreSpaces but then fails
                    // the equals check, the node is skipped and the description is not tried.
                    if (realStr.isNotEmpty() && ArgumentUtils.containsIgnoreSpaces(expectedTxt, realStr)) {
                        if (isEnableEquals) {
                            val isSeleced: Boolean? = ArgumentUtils.matchesText(expectedTxt, realStr, action.itemCheckType)
                            // Only an explicit false rejects; a null result from matchesText lets
                            // the node through.
                            if (isSeleced == false) {
                                continue
                            }
                        }
                    } else if (!realDesc.isNullOrEmpty() && ArgumentUtils.containsIgnoreSpaces(expectedTxt, realDesc)) {
                        if (isEnableEquals) {
                            val isSeleced: Boolean? = ArgumentUtils.matchesText(expectedTxt, realDesc, action.itemCheckType)
                            if (isSeleced == false) {
                                continue
                            }
                        }
                    } else {
                        //text和desc都不匹配，跳过
                        continue
                    }
                    widgetIdList.add(resultNode)
                }
            }
        }
    }

    /**
     * Result slot for findWebNode. findInNode wraps it in a list and sets it back to null straight
     * away, which matters because findWebNode never resets it and stops early when it is already
     * non-null.
     */
    var webNode: AccessibilityNodeInfo? = null
        private set

    /**
     * 查找函数入口
     * @param action
     */
    fun find(action: UiAction?): ArrayList<AccessibilityNodeInfo>? {
        // Reads the volatile service once, so the whole lookup uses one instance even if it is
        // cleared meanwhile.
        val service = serviceBridge.service
        if (action == null || service == null) {
            SimulateClickLog.error(TAG, "find: ERROR! accessibility service or action is null")
            return null
        }
        val rootNode = service.rootInActiveWindow
        if (rootNode == null) {
            SimulateClickLog.error(TAG, "find: ERROR! rootInActiveWindow is null")
            return null
        }
        val nodeLinkResultList = findInNode(rootNode, action)

        // Other windows are searched only when the active window gives null or an empty list.
        if (!nodeLinkResultList.isNullOrEmpty()) {
            return nodeLinkResultList
        }
        val windowList = service.windows
        if (windowList == null) {
            SimulateClickLog.error(TAG, "find: ERROR! windows is null")
            return null
        }
        // Windows are tried in list order and the first non-empty result wins; null roots are
        // skipped.
        for (windowInfo in windowList) {
            val windowRootNode = windowInfo.root ?: continue
            val nodeLinkResultList1 = findInNode(windowRootNode, action)
            if (!nodeLinkResultList1.isNullOrEmpty()) {
                return nodeLinkResultList1
            }
        }
        SimulateClickLog.debug(TAG, "find: not find any node in window")
        return null
    }

    /**
     * 页面中存在指定内容的节点时，执行返回操作
     * @param rootNode
     * @param contentBack
     */
    fun findByContentBack(rootNode: AccessibilityNodeInfo, contentBack: String?): Boolean {
        // Looks for contentBack as text first and falls back to an id search only when the text
        // search finds nothing.
        var resultNodeList = rootNode.findAccessibilityNodeInfosByText(contentBack)
        if (resultNodeList.isNullOrEmpty()) {
            resultNodeList = AccessibilityNodes.findNodesById(rootNode, contentBack.toString())
        }
        SimulateClickLog.debug(TAG, "findByContentBack: nodeList=$resultNodeList")
        // BACK is sent only when some node was found; the result is whether performGlobalAction
        // reported success, or false if no service is set.
        if (resultNodeList.isEmpty()) return false
        val service = serviceBridge.service
        val global = service?.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK) ?: false
        SimulateClickLog.debug(TAG, "findByContentBack: performGlobalAction=$global")
        return global
    }

    /**
     * 查找可滚动的父节点
     *
     * @param action 事件
     */
    fun findScrollableParent(action: UiAction): AccessibilityNodeInfo? {
        // Needs a type and at least an id or a text; a missing id or text becomes the empty
        // string, which findNodes treats as absent. Example: with the type set, id null and text
        // "Files", findNodes takes its text-only path. The first node of the first non-empty
        // result is returned, searching the active window before the window list.
        val service = serviceBridge.service
        if (service == null) {
            SimulateClickLog.error(TAG, "findScrollableParentNode: ERROR! service is null")
            return null
        }
        if (action.scrollableParentWidgetType == null) {
            return null
        }
        if (action.scrollableParentWidgetId == null && action.scrollableParentWidgetText == null) {
            return null
        }
        val parentClassName = action.scrollableParentWidgetType ?: ""
        val parentViewIdResourceName = action.scrollableParentWidgetId ?: ""
        val parentText = action.scrollableParentWidgetText ?: ""
        val rootNode = service.rootInActiveWindow
        if (rootNode == null) {
            SimulateClickLog.error(TAG, "findScrollableParentNode: ERROR! rootInActiveWindow is null")
            return null
        }
        val nodeResults = findNodes(rootNode, parentClassName, parentViewIdResourceName, parentText, action.isFindWidgetByTxtDirectly)
        if (!nodeResults.isNullOrEmpty()) {
            return nodeResults[0]
        }
        val windowList = service.windows
        if (windowList == null) {
            SimulateClickLog.error(TAG, "findScrollableParentNode: ERROR! windows is null")
            return null
        }
        for (windowInfo in windowList) {
            val windowRootNode = windowInfo.root ?: continue
            val nodeResults2 = findNodes(windowRootNode, parentClassName, parentViewIdResourceName, parentText, action.isFindWidgetByTxtDirectly)
            if (!nodeResults2.isNullOrEmpty()) {
                return nodeResults2[0]
            }
        }
        return null
    }

    /**
     * Runs one root through the action: an optional BACK when contentBack is present, then either
     * the select_in_parent search or the general findByAction search followed by widgetIndex
     * navigation. Returns null, an empty list or the matching nodes.
     */
    private fun findInNode(rootNode: AccessibilityNodeInfo, action: UiAction): ArrayList<AccessibilityNodeInfo>? {
        // clearContentBack is called only after BACK actually ran; the search below still uses the
        // rootNode passed in, which was taken before BACK.
        if (!action.contentBack.isNullOrEmpty() && findByContentBack(rootNode, action.contentBack)) {
            action.clearContentBack()
        }
        // select_in_parent: parents are found by parentWidgetId and exact parentWidgetType, one is
        // picked by selectIndex, and the action is matched only inside it; widgetIndex is not
        // applied on this path.
        if (action.matchRules == "select_in_parent") {
            val widgetIdList = ArrayList<AccessibilityNodeInfo>()
            val accessibilityNodeInfoList = AccessibilityNodes.findNodesById(rootNode, action.parentWidgetId.toString())
            for (nodeInfo_temp in accessibilityNodeInfoList) {
                if (action.parentWidgetType == nodeInfo_temp.className) {
                    widgetIdList.add(nodeInfo_temp)
                }
            }
            // A null or empty selectIndex means the first parent; an index at or past the number
            // of parents returns null.
            val index = action.selectIndex?.takeIf { it.isNotEmpty() }?.toInt() ?: 0
            if (widgetIdList.size > 0 && widgetIdList.size > index) {
                val resultCurrent = widgetIdList[index]
                val accessibilityNodeInfoList1 = findByAction(resultCurrent, action)
                return when {
                    // Outside web mode the findByAction result is returned even if it is null or
                    // empty; in web mode an empty result falls back to the first descendant whose
                    // class equals widgetType.
                    !accessibilityNodeInfoList1.isNullOrEmpty() || !action.isInWeb -> accessibilityNodeInfoList1
                    else -> {
                        findWebNode(resultCurrent, action.widgetType)
                        webNode?.let { node ->
                            ArrayList<AccessibilityNodeInfo>().apply {
                                add(node)
                                webNode = null
                            }
                        }
                    }
                }
            }
            return null
        }
        val accessibilityNodeInfoList1 = findByAction(rootNode, action)
        val indexInt = action.widgetIndex
        // Navigation runs only when widgetIndex is set and there is something to start from,
        // either base results or web mode.
        if (!indexInt.isNullOrEmpty() && (!accessibilityNodeInfoList1.isNullOrEmpty() || action.isInWeb)) {
            // In web mode the start node is the web node under rootNode, and the findByAction
            // results are not used as start nodes even if they exist.
            val resultNodeList: ArrayList<AccessibilityNodeInfo>? = if (action.isInWeb) {
                findWebNode(rootNode, action.widgetType)
                webNode?.let { node ->
                    ArrayList<AccessibilityNodeInfo>().apply {
                        add(node)
                        webNode = null
                    }
                }
            } else accessibilityNodeInfoList1
            if (!resultNodeList.isNullOrEmpty()) {
                val widgetIndexList = action.widgetIndex
                val finalNodeList = ArrayList<AccessibilityNodeInfo>()
                // Each start node is walked through every widgetIndex step in turn; only the node
                // reached after the last step is checked and possibly kept.
                for (thisNode in resultNodeList) {
                    var resultCurrent: AccessibilityNodeInfo? = thisNode
                    if (resultCurrent != null && widgetIndexList != null && widgetIndexList.isNotEmpty()) {
                        var index = 0
                        for (widgetIndex in widgetIndexList) {
                            var wi = widgetIndex
                            // Once a step yields null, the remaining steps do nothing.
                            if (resultCurrent != null) {
                                val parentNode = resultCurrent.parent
                                // 0..99 取对应子节点，100 取父节点，负数表示倒数第几个子节点
                                resultCurrent = when {
                                    // Example with childCount 5: step 2 takes child 2, step -1
                                    // takes child 4 (the last), step -5 takes child 0, and step -6
                                    // or 7 leaves the node where it is. Step 100 moves to the
                                    // parent if there is one. A null child ends the walk and the
                                    // node is dropped.
                                    wi in 0..99 && resultCurrent.childCount > wi -> resultCurrent.getChild(wi)
                                    wi == SCROLL_PARENT_INDEX && parentNode != null -> parentNode
                                    wi < 0 && resultCurrent.childCount + wi >= 0 -> {
                                        wi = abs(resultCurrent.childCount + wi)
                                        resultCurrent.getChild(wi)
                                    }
                                    else -> resultCurrent
                                }
                            }
                            // Intermediate steps only move; the checks below run once, after the
                            // final step.
                            if (index != widgetIndexList.size - 1) {
                                index++
                                continue
                            }
                            if (resultCurrent == null) {
                                break
                            }
                            // Child criteria come from ChildFeature; the expected text gets the
                            // same validateAction transformation as the node text.
                            val info = ChildFeature(action)
                            val inputMethod = action.inputMethod?.get(0)
                            val expectedText = ArgumentUtils.validateAction(inputMethod, info.childWidgetText ?: "") ?: ""
                            var isMatched = false
                            // When any of the child id, text or type is missing: id and type alone
                            // compare those two exactly; otherwise isChildCheckText compares text,
                            // then description, with no id or type check; otherwise text and type
                            // require the class plus a text or description match; any other
                            // combination accepts the node unchecked.
                            if (info.childWidgetId.isNullOrEmpty() || info.childWidgetText.isNullOrEmpty() || info.childViewType.isNullOrEmpty()) {
                                if (!info.childWidgetId.isNullOrEmpty() && !info.childViewType.isNullOrEmpty()) {
                                    isMatched = info.childWidgetId == resultCurrent.viewIdResourceName && info.childViewType == resultCurrent.className
                                } else if (action.isChildCheckText == true) {
                                    val text = resultCurrent.text
                                    if (text != null) {
                                        val realStr = ArgumentUtils.validateAction(inputMethod, text.toString())
                                        // == true means a null from matchesText counts as no
                                        // match, unlike filterByText, where only false rejects.
                                        isMatched = ArgumentUtils.matchesText(expectedText, realStr, action.itemCheckType) == true
                                    }
                                    if (!isMatched) {
                                        val contentDescription = resultCurrent.contentDescription
                                        if (contentDescription != null) {
                                            val realStr = ArgumentUtils.validateAction(inputMethod, contentDescription.toString())
                                            isMatched = ArgumentUtils.matchesText(expectedText, realStr, action.itemCheckType) == true
                                        }
                                    }
                                } else if (!info.childWidgetText.isNullOrEmpty() && !info.childViewType.isNullOrEmpty()) {
                                    val text = resultCurrent.text
                                    if (text != null && info.childViewType == resultCurrent.className.toString()) {
                                        val realStr = ArgumentUtils.validateAction(inputMethod, text.toString())
                                        isMatched = ArgumentUtils.matchesText(expectedText, realStr, action.itemCheckType) == true
                                    }
                                    // The description is tried only when the text did not match,
                                    // under the same class condition.
                                    if (!isMatched) {
                                        val contentDescription = resultCurrent.contentDescription
                                        if (contentDescription != null && info.childViewType == resultCurrent.className.toString()) {
                                            val realStr = ArgumentUtils.validateAction(inputMethod, contentDescription.toString())
                                            isMatched = ArgumentUtils.matchesText(expectedText, realStr, action.itemCheckType) == true
                                        }
                                    }
                                } else {
                                    isMatched = true
                                }
                            } else {
                                // All three set: id and class must both be equal, and then the
                                // text or, failing that, the description must match.
                                val text = resultCurrent.text
                                if (text != null && info.childWidgetId == resultCurrent.viewIdResourceName && info.childViewType == resultCurrent.className) {
                                    val realStr = ArgumentUtils.validateAction(inputMethod, text.toString())
                                    isMatched = ArgumentUtils.matchesText(expectedText, realStr, action.itemCheckType) == true
                                }
                                if (!isMatched) {
                                    val contentDescription = resultCurrent.contentDescription
                                    if (contentDescription != null && info.childWidgetId == resultCurrent.viewIdResourceName && info.childViewType == resultCurrent.className) {
                                        val realStr = ArgumentUtils.validateAction(inputMethod, contentDescription.toString())
                                        isMatched = ArgumentUtils.matchesText(expectedText, realStr, action.itemCheckType) == true
                                    }
                                }
                            }
                            if (isMatched) {
                                finalNodeList.add(resultCurrent)
                            }
                            break
                        }
                    }
                }
                // Nodes that fail the check are dropped, and the unnavigated start nodes are never
                // returned in their place, so the list may be empty.
                return finalNodeList
            }
            // Reached in web mode when no web node was found, so the null result is returned.
            return resultNodeList
        }
        // Without widgetIndex, or with nothing to start from, the base result is returned as is.
        return accessibilityNodeInfoList1
    }

    /**
     * Searches depth-first, in child order, over the descendants of rootNode but not rootNode
     * itself. The first node whose class equals mode is stored in webNode; if it has exactly one
     * child of the same class, that child is stored instead, one level only. Nothing is returned,
     * and a null root, an empty mode or a childless root leaves webNode unchanged.
     */
    private fun findWebNode(rootNode: AccessibilityNodeInfo?, mode: String?) {
        if (rootNode == null || mode.isNullOrEmpty() || rootNode.childCount <= 0) return
        for (i in 0 until rootNode.childCount) {
            val childAccessibilityNodeInfo = rootNode.getChild(i) ?: continue
            if (mode == childAccessibilityNodeInfo.className.toString()) {
                SimulateClickLog.debug(TAG, "findByTypeInNode: findWeb")
                webNode = childAccessibilityNodeInfo
                if (childAccessibilityNodeInfo.childCount == 1 && mode == childAccessibilityNodeInfo.getChild(0).className.toString()) {
                    webNode = childAccessibilityNodeInfo.getChild(0)
                }
                return
            }
            findWebNode(childAccessibilityNodeInfo, mode)
            // Stops scanning siblings as soon as a deeper call has set webNode.
            if (webNode != null) return
        }
    }
}
