/*
 * Holds one step of a script as parsed from JSON by Gson: how to find the target widget (by id,
 * text, type, index, id list, parent or scrollable parent), what to do with it (input text, a
 * selection, a swipe from fromX/fromY to endX/endY) and the timing around it. Five timing values
 * are stored raw and private; their public getters replace a negative value with a fixed default,
 * so callers of those getters never see a negative delay. actionPrevious nests further UiAction
 * steps, and contentBack, queryStep and actionPrevious can be reset through the clear methods.
 * equals, hashCode and toString cover every constructor field and use the raw timing values.
 */
package accessibility.selector

import android.view.accessibility.AccessibilityNodeInfo

import com.google.gson.annotations.SerializedName

class UiAction(
    // 输入的内容
    @SerializedName("action_input")
    var actionInput: String? = null,

    // 动作编号
    @SerializedName("action_id")
    val actionId: String? = null,

    // 使用的子组件的ID
    @SerializedName("child_widget_id")
    val childWidgetId: String? = null,

    // 使用的子组件的Text值
    @SerializedName("child_widget_text")
    var childWidgetText: String? = null,

    // 在子节点中查找的组件的类型
    @SerializedName("child_widget_type")
    val childWidgetType: String? = null,

    // 返回额外的内容
    @SerializedName("contentBack")
    var contentBack: String? = null,

    // 执行滑动动作的，终点坐标（X）
    @SerializedName("endX")
    val endX: Float = 0.0f,

    // 执行滑动动作的，终点坐标（Y）
    @SerializedName("endY")
    val endY: Float = 0.0f,

    // 刷新时间
    @SerializedName("fresh_time")
    val freshTime: Long = 0,

    // 执行滑动动作的，起点坐标（X）
    @SerializedName("fromX")
    val fromX: Float = 0.0f,

    // 执行滑动动作的，起点坐标（Y）
    @SerializedName("fromY")
    val fromY: Float = 0.0f,

    // 当前动作的处理时间，默认为50ms，负值时按50ms处理
    @SerializedName("handle_time")
    private val handleTimeRaw: Long = 50,

    // 输入方式列表
    @SerializedName("input_method")
    var inputMethod: List<Int>? = null,

    // 标记是否显示对话框
    @SerializedName("isShowDialog")
    val isShowDialog: Boolean = false,

    // 小项的检查方式，可为空
    @SerializedName("itemCheckType")
    val itemCheckType: String? = null,

    // 匹配规则
    @SerializedName("match_rules")
    val matchRules: String? = null,

    // 在父节点中查找的组件的方向
    @SerializedName("node_direct")
    val nodeDirect: String? = null,

    // 父节点组件的ID
    @SerializedName("parent_widget_id")
    val parentWidgetId: String? = null,

    // 父节点组件的类型
    @SerializedName("parent_widget_type")
    val parentWidgetType: String? = null,

    // 可滑动的父节点的组件类型
    @SerializedName("scrollable_parent_widget_type")
    val scrollableParentWidgetType: String? = null,

    // 可滑动的父节点的组件ID
    @SerializedName("scrollable_parent_widget_id")
    val scrollableParentWidgetId: String? = null,

    // 可滑动的父节点的组件Text
    @SerializedName("scrollable_parent_widget_text")
    val scrollableParentWidgetText: String? = null,

    // 查询步骤
    @SerializedName("queryStep")
    var queryStep: String? = null,

    // 动作需要选择的下标
    @SerializedName("selectIndex")
    var selectIndex: String? = null,

    // 动作选择项
    @SerializedName("action_select")
    var actionSelect: String? = null,

    // 跳过时间
    @SerializedName("skip_time")
    var skipTime: Long = 0,

    // 等待时间，负值时按0处理
    @SerializedName("waite_time")
    private val waitTimeRaw: Long = 0,

    // 需要查找/使用的ID
    @SerializedName("widget_id")
    val widgetId: String? = null,

    // 需要使用的多级id组件引用列表
    @SerializedName("widget_id_list")
    val widgetIdList: List<String>? = null,

    // 组件的text内容
    @SerializedName("widget_txt")
    var widgetText: String? = null,

    // 组件的下标
    @SerializedName("widget_index")
    val widgetIndex: List<Int>? = null,

    // 需要查找/使用的组件的类型
    @SerializedName("widget_type")
    val widgetType: String? = null,

    // 组件包含的行为动作
    @SerializedName("widget_contains_actions")
    val widgetContainsActions: Set<AccessibilityNodeInfo.AccessibilityAction>? = null,

    // 动作类型，可为空
    @SerializedName("action_type")
    val actionType: String? = null,

    // 在该动作之前需要执行的动作
    @SerializedName("action_previous")
    var actionPrevious: List<UiAction>? = null,

    // 是否在网页中
    @SerializedName("isInWeb")
    val isInWeb: Boolean = false,

    // 子组件是否仅检查text
    @SerializedName("child_check_text")
    val childCheckText: Boolean = false,

    // 失败时间
    @SerializedName("fail_time")
    var failTime: Long = 5000L,

    // 原始输入
    @SerializedName("origin_input")
    var originInput: String? = null,

    // 查找组件，优先通过text、不通过ID
    @SerializedName("find_widget_by_txt_directly")
    val findWidgetByTxtDirectly: Boolean = true,

    // 只通过Txt找没有ID的组件
    @SerializedName("only_find_no_id_widget_by_txt")
    val onlyFindNoIdWidgetByTxt: Boolean = false,

    // 模拟点击之前需要等待的时间，负值时按500ms处理
    @SerializedName("click_gesture_delay")
    private val clickGestureDelayRaw: Long = 500L,

    // 模拟点击之后需要等待的时间，负值时按200ms处理
    @SerializedName("click_gesture_wait")
    private val clickGestureWaitRaw: Long = 200L,

    // 滚动父组件的延迟，负值时按200ms处理
    @SerializedName("scroll_parent_delay")
    private val scrollParentDelayRaw: Long = 200L
) {
    // Only negatives are replaced: a raw -10 gives 50, while 0 stays 0; JSON fills the private raw
    // field, and readers go through this getter.
    val handleTime: Long
        get() = if (this.handleTimeRaw < 0) {
            50L
        } else this.handleTimeRaw

    // A raw -3 gives 0, so a negative wait collapses to no wait; any value of 0 or more is
    // returned unchanged.
    val waitTime: Long
        get() = if (this.waitTimeRaw < 0) {
            0L
        } else this.waitTimeRaw

    // Falls back to 500 only for negatives; 0 passes through, so a script that sets 0 gets no
    // delay before the simulated click.
    val clickGestureDelay: Long
        get() = if (this.clickGestureDelayRaw < 0) {
            500L
        } else this.clickGestureDelayRaw

    // A raw -1 gives 200; 0 and larger values pass through, so the default and any explicit
    // negative give the same result.
    val clickGestureWait: Long
        get() = if (this.clickGestureWaitRaw < 0) {
            200L
        } else this.clickGestureWaitRaw

    /** [findWidgetByTxtDirectly] under the name the selector reads. */
    val isFindWidgetByTxtDirectly: Boolean
        get() = findWidgetByTxtDirectly

    /** [childCheckText] under the name the selector reads. */
    val isChildCheckText: Boolean
        get() = childCheckText

    // Same rule as clickGestureWait with its own default: negatives become 200, and a JSON value
    // of 350 comes back as 350.
    val scrollParentDelay: Long
        get() = if (this.scrollParentDelayRaw < 0) {
            200L
        } else this.scrollParentDelayRaw

    // 用于外部清除actionPrevious
    @JvmName("clearActionPrevious")
    fun clearActionPrevious() {
        // Dropping the nested steps changes this action's equals and hashCode, since
        // actionPrevious takes part in both.
        this.actionPrevious = null
    }

    // 用于外部清除contentBack
    @JvmName("clearContentBack")
    fun clearContentBack() {
        // Unlike clearActionPrevious and clearQueryStep, this leaves an empty string rather than
        // null, so a later null check on contentBack still sees a value.
        this.contentBack = ""
    }

    // Resets queryStep to null, the same value an action gets when its JSON has no queryStep key.
    @JvmName("clearQueryStep")
    fun clearQueryStep() {
        this.queryStep = null
    }

    // Compares every constructor field one by one, including the mutable ones, so two actions that
    // started equal stop being equal once contentBack, queryStep or actionPrevious changes on
    // either; actionPrevious is compared as a list, which calls equals on each nested UiAction in
    // turn.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UiAction) return false

        if (actionInput != other.actionInput) return false
        if (actionId != other.actionId) return false
        if (childWidgetId != other.childWidgetId) return false
        if (childWidgetText != other.childWidgetText) return false
        if (childWidgetType != other.childWidgetType) return false
        if (contentBack != other.contentBack) return false
        // Floats are compared with compareTo rather than ==, so NaN equals NaN and 0.0f differs
        // from -0.0f, which matches how Float.hashCode treats them below.
        if (endX.compareTo(other.endX) != 0) return false
        if (endY.compareTo(other.endY) != 0) return false
        if (freshTime != other.freshTime) return false
        if (fromX.compareTo(other.fromX) != 0) return false
        if (fromY.compareTo(other.fromY) != 0) return false
        // Raw values are compared, so a raw -10 and a raw 50 differ here even though both give
        // handleTime 50.
        if (handleTimeRaw != other.handleTimeRaw) return false
        if (inputMethod != other.inputMethod) return false
        if (isShowDialog != other.isShowDialog) return false
        if (itemCheckType != other.itemCheckType) return false
        if (matchRules != other.matchRules) return false
        if (nodeDirect != other.nodeDirect) return false
        if (parentWidgetId != other.parentWidgetId) return false
        if (parentWidgetType != other.parentWidgetType) return false
        if (scrollableParentWidgetType != other.scrollableParentWidgetType) return false
        if (scrollableParentWidgetId != other.scrollableParentWidgetId) return false
        if (scrollableParentWidgetText != other.scrollableParentWidgetText) return false
        if (queryStep != other.queryStep) return false
        if (selectIndex != other.selectIndex) return false
        if (actionSelect != other.actionSelect) return false
        if (skipTime != other.skipTime) return false
        if (waitTimeRaw != other.waitTimeRaw) return false
        if (widgetId != other.widgetId) return false
        if (widgetIdList != other.widgetIdList) return false
        if (widgetText != other.widgetText) return false
        if (widgetIndex != other.widgetIndex) return false
        if (widgetType != other.widgetType) return false
        if (widgetContainsActions != other.widgetContainsActions) return false
        if (actionType != other.actionType) return false
        if (actionPrevious != other.actionPrevious) return false
        if (isInWeb != other.isInWeb) return false
        if (childCheckText != other.childCheckText) return false
        if (failTime != other.failTime) return false
        if (originInput != other.originInput) return false
        if (findWidgetByTxtDirectly != other.findWidgetByTxtDirectly) return false
        if (onlyFindNoIdWidgetByTxt != other.onlyFindNoIdWidgetByTxt) return false
        if (clickGestureDelayRaw != other.clickGestureDelayRaw) return false
        if (clickGestureWaitRaw != other.clickGestureWaitRaw) return false
        if (scrollParentDelayRaw != other.scrollParentDelayRaw) return false
        return true
    }

    // Folds in the same fields as equals, in the same order, starting at 0 and multiplying by 31
    // at each step; since the var fields feed in, an action's hash changes when they are modified,
    // so it must not be altered while it is held as a key in a hashed collection.
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + (actionInput?.hashCode() ?: 0)
        result = 31 * result + (actionId?.hashCode() ?: 0)
        result = 31 * result + (childWidgetId?.hashCode() ?: 0)
        result = 31 * result + (childWidgetText?.hashCode() ?: 0)
        result = 31 * result + (childWidgetType?.hashCode() ?: 0)
        result = 31 * result + (contentBack?.hashCode() ?: 0)
        result = 31 * result + endX.hashCode()
        result = 31 * result + endY.hashCode()
        result = 31 * result + freshTime.hashCode()
        result = 31 * result + fromX.hashCode()
        result = 31 * result + fromY.hashCode()
        result = 31 * result + handleTimeRaw.hashCode()
        result = 31 * result + (inputMethod?.hashCode() ?: 0)
        result = 31 * result + isShowDialog.hashCode()
        result = 31 * result + (itemCheckType?.hashCode() ?: 0)
        // From here most fields call hashCode directly on nullable values; Kotlin's nullable
        // hashCode gives 0 for null, the same as the ?: 0 forms above.
        result = 31 * result + matchRules.hashCode()
        result = 31 * result + nodeDirect.hashCode()
        result = 31 * result + parentWidgetId.hashCode()
        result = 31 * result + parentWidgetType.hashCode()
        result = 31 * result + scrollableParentWidgetType.hashCode()
        result = 31 * result + scrollableParentWidgetId.hashCode()
        result = 31 * result + (scrollableParentWidgetText?.hashCode() ?: 0)
        result = 31 * result + queryStep.hashCode()
        result = 31 * result + selectIndex.hashCode()
        result = 31 * result + actionSelect.hashCode()
        result = 31 * result + skipTime.hashCode()
        result = 31 * result + waitTimeRaw.hashCode()
        result = 31 * result + widgetId.hashCode()
        result = 31 * result + widgetIdList.hashCode()
        result = 31 * result + widgetText.hashCode()
        result = 31 * result + widgetIndex.hashCode()
        result = 31 * result + widgetType.hashCode()
        result = 31 * result + widgetContainsActions.hashCode()
        result = 31 * result + actionType.hashCode()
        // Hashes the nested list, which hashes each nested UiAction in turn, so a long chain of
        // previous steps means a walk over all of them.
        result = 31 * result + actionPrevious.hashCode()
        result = 31 * result + isInWeb.hashCode()
        result = 31 * result + childCheckText.hashCode()
        result = 31 * result + failTime.hashCode()
        result = 31 * result + originInput.hashCode()
        result = 31 * result + findWidgetByTxtDirectly.hashCode()
        result = 31 * result + onlyFindNoIdWidgetByTxt.hashCode()
        result = 31 * result + clickGestureDelayRaw.hashCode()
        result = 31 * result + clickGestureWaitRaw.hashCode()
        result = 31 * result + scrollParentDelayRaw.hashCode()
        return result
    }

    // Labels the five private timing fields with their getter names but prints the raw values, so
    // a logged handleTime=-10 matches a getter result of 50; actionPrevious prints nested steps in
    // full.
    override fun toString(): String {
        return "Action(" +
                "actionInput=$actionInput, " +
                "actionID=$actionId, " +
                "childWidgetID=$childWidgetId, " +
                "childWidgetText=$childWidgetText, " +
                "childWidgetType=$childWidgetType, " +
                "contentBack=$contentBack, " +
                "endX=$endX, " +
                "endY=$endY, " +
                "freshTime=$freshTime, " +
                "fromX=$fromX, " +
                "fromY=$fromY, " +
                "handleTime=$handleTimeRaw, " +
                "inputMethod=$inputMethod, " +
                "isShowDialog=$isShowDialog, " +
                "itemCheckType=$itemCheckType, " +
                "matchRules=$matchRules, " +
                "nodeDirect=$nodeDirect, " +
                "parentWidgetId=$parentWidgetId, " +
                "parentWidgetType=$parentWidgetType, " +
                "scrollableParentWidgetType=$scrollableParentWidgetType, " +
                "scrollableParentWidgetId=$scrollableParentWidgetId, " +
                "scrollableParentWidgetText=$scrollableParentWidgetText, " +
                "queryStep=$queryStep, " +
                "selectIndex=$selectIndex, " +
                "actionSelect=$actionSelect, " +
                "skipTime=$skipTime, " +
                "waitTime=$waitTimeRaw, " +
                "widgetID=$widgetId, " +
                "widgetIDList=$widgetIdList, " +
                "widgetText=$widgetText, " +
                "widgetIndex=$widgetIndex, " +
                "widgetType=$widgetType, " +
                "widgetContainsActions=$widgetContainsActions, " +
                "actionType=$actionType, " +
                "actionPrevious=$actionPrevious, " +
                "isInWeb=$isInWeb, " +
                "childOnlyCheckText=$childCheckText, " +
                "failTime=$failTime, " +
                "originInput=$originInput, " +
                "findWidgetByTxtDirectly=$findWidgetByTxtDirectly, " +
                "onlyFindNoIdWidgetByTxt=$onlyFindNoIdWidgetByTxt, " +
                "clickGestureDelay=$clickGestureDelayRaw, " +
                "clickGestureWait=$clickGestureWaitRaw, " +
                "scrollParentDelay=$scrollParentDelayRaw)"
    }
}
