/*
 * Wraps a coroutine context in a scope that can be closed, and closing it cancels every job in
 * that context.
 */
package labelcard

import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

// 可关闭的协程作用域，关闭时取消其上下文中的任务
class ContextScope(context: CoroutineContext):Closeable,CoroutineScope {

    override val coroutineContext: CoroutineContext = context

    override fun close() {
        coroutineContext.cancel()
    }
}
