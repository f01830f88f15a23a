/*
 * Passes handler messages to a delete operation's progress handling. The operation is held weakly,
 * so this handler does not keep it alive.
 */
package com.velvatra.recyclebin.operation

import android.app.Activity
import android.os.Message
import com.velvatra.common.utils.WeakReferenceHandler
import java.lang.ref.WeakReference

/**
 * 删除消息处理器
 * 将收到的消息转发给弱引用持有的删除操作
 */
class DeleteHandler(
    activity: Activity,
    operation: DeleteOperation
) : WeakReferenceHandler<Activity>(activity) {
    
    /**
     * 弱引用持有的删除操作实例
     */
    private val operationRef: WeakReference<DeleteOperation> = WeakReference(operation)

    /**
     * Messages that arrive after the operation has been collected are dropped.
     */
    override fun onMessage(message: Message, activity: Activity) {
        operationRef.get()?.handleProgressMessage(message, activity)
    }
}
