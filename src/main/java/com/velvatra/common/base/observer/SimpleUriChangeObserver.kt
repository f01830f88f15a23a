/*
 * Concrete observer that runs a given Action whenever the watched URI changes. The Action runs on
 * the handler's thread, which defaults to the main looper. The Fragment.addObserver extension
 * builds one through Builder and adds it to the fragment's lifecycle, so the base class registers
 * it on resume and drops it on pause.
 */
package com.velvatra.common.base.observer

import android.content.Context
import android.net.Uri
import android.os.Handler
import androidx.fragment.app.Fragment
import callback.Action
import com.velvatra.common.utils.Logger2

/**
 * @Desc 通用的监听数据改变的简单类
 */
class SimpleUriChangeObserver(
    context: Context,
    uri: Uri,
    private val onChanged: Action,
    handler: Handler = Handler(context.mainLooper),
) : BaseUriChangeObserver(context, uri, handler) {

    companion object {
        private const val TAG = "SimpleUriChangeObserver"

        /**
         * 为[Fragment]添加变化监听器。 一般为uri变化时刷新
         *
         * @param uri 需要监听的数据URI
         * @param onChanged 监听到数据变化后的执行函数
         */
        fun Fragment.addObserver(uri: Uri, onChanged: Action) {
            // Nothing happens when the fragment is not added or has no context, so no observer is
            // created in those cases.
            if (isAdded) {
                context?.also {
                    val observer = Builder()
                        .withUri(uri)
                        .withAction(onChanged)
                        .build(it)
                    Logger2.d(TAG, "addObserver: $observer")
                    lifecycle.addObserver(observer)
                }
            }
        }
    }

    private val logTag = TAG

    override fun getLogTag(): String {
        return logTag
    }

    override fun onChange(selfChange: Boolean) {
        Logger2.d(getLogTag(), "onChange: observer=$this, selfChange=$selfChange")
        // The selfChange flag is only logged; the action runs the same way for every change.
        onChanged.invoke()
    }

    /**
     * [SimpleUriChangeObserver]的链式调用构造方式
     */
    class Builder {
        lateinit var observeUri: Uri
        lateinit var onChangedAction: Action

        /**
         * 创建
         *
         * @param context
         * @param handler
         */
        fun build(context: Context, handler: Handler? = null): SimpleUriChangeObserver {
            // A null handler falls back to the constructor default, a main-looper Handler. Calling
            // build before withUri and withAction throws, because both lateinit fields are still
            // unset.
            return handler?.let {
                SimpleUriChangeObserver(context, observeUri, onChangedAction, it)
            } ?: SimpleUriChangeObserver(context, observeUri, onChangedAction)
        }

        /**
         * 设置需要监听的[Uri]数据
         *
         * @param uri
         */
        fun withUri(uri: Uri): Builder {
            this.observeUri = uri
            return this
        }

        /**
         * 设置监听到数据变化后需要执行的事件
         *
         * @param action
         */
        fun withAction(action: Action): Builder {
            this.onChangedAction = action
            return this
        }
    }
}
