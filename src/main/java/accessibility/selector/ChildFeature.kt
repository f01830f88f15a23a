package accessibility.selector

/**
 * What the node at the end of an action's widget-index path must look like: the action's child
 * widget id, text and type.
 */
class ChildFeature(action: UiAction) {
    val childWidgetId: String? = action.childWidgetId
    val childWidgetText: String? = action.childWidgetText
    val childViewType: String? = action.childWidgetType
}
