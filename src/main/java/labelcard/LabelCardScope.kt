package labelcard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The one coroutine scope the card providers and controllers launch their loads in; it lives as
 * long as the process, and a failed load does not cancel the others.
 */
object LabelCardScope {
    private val cardScope by lazy { ContextScope(SupervisorJob() + Dispatchers.Default) }

    @JvmStatic
    fun scope(): CoroutineScope = cardScope
}
