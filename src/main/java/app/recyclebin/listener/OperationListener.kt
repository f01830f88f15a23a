/*
 * Base for the recycle-bin operation listeners: it keeps the activity weakly, owns a
 * ListenerHandler that feeds messages back into handleMessage, and releases both.
 */
package app.recyclebin.listener

import android.os.Message
import androidx.activity.ComponentActivity
import com.velvatra.recyclebin.operation.BaseOperation
import java.lang.ref.WeakReference

/**
 * 操作监听器抽象基类
 * 封装所有 Operation 共有的生命周期管理逻辑
 */
abstract class OperationListener(activity: ComponentActivity) : BaseOperation.OperationListener {

    val activityRef = WeakReference(activity)
    /**
     * Built with this listener, so every message the subclasses post comes back to their
     * handleMessage.
     */
    val handler = ListenerHandler(activity, this)

    /**
     * 处理 Handler 消息 - 供子类重写
     */
    abstract fun handleMessage(msg: Message, activity: ComponentActivity)

    /**
     * 释放资源
     */
    open fun release() {
        // After this, subclass callbacks that check activityRef return early.
        activityRef.clear()
        handler.clearReference()
    }

    companion object {
        // 显示进度对话框
        const val WHAT_START = 0
        // 更新进度条
        const val WHAT_PROGRESS = 1
    }
}
