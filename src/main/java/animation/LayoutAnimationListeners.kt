package animation

import app.animation.SpanChangeListener
import app.animation.TouchListener

/**
 * The list animation listeners under the names some pages use: the first three are told when the
 * layout or scan-mode animation has finished, the last when the list may take touches again.
 */
typealias LayoutListener = SpanChangeListener

typealias LayoutAnimationStartListener = SpanChangeListener

typealias OnSpanChangeCallback = SpanChangeListener

typealias OnAnimatorEndListener = TouchListener
