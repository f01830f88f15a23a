package app.contract

import android.content.Context
import android.content.Intent

abstract class ActivityResultContract<I, O> {

    /**
     * The wrapper lets a null or false output be told apart from "no synchronous result", which
     * getSynchronousResult signals by returning null.
     */
    class SynchronousResult<T>(val value: T)

    /**
     * 创建一个 [Intent] 来启动该结果协定的指定的 Activity。
     *
     * @param context 使用的 [Context]
     * @param input   该结果协议的指定参数。
     *
     * @return 要用于启动该结果协定的指定 Activity 的 [Intent]。
     */
    abstract fun createIntent(context: Context, input: I): Intent

    /**
     * 获取同步结果。
     *
     * @param context 使用的 [Context]
     * @param input   该结果协议的指定参数。
     *
     * @return 同步结果解析器（如果有；默认为 null）
     */
    @Suppress("UNUSED_PARAMETER")
    open fun getSynchronousResult(
        context: Context,
        input: I
    ): SynchronousResult<O>? = null

    /**
     * 将结果解析为输出
     *
     * @param resultCode [ActivityResult] 的原始结果代码
     * @param intent     [ActivityResult] 的原始意图
     *
     * @return 经过解析的 [ActivityResult] 的输出值
     */
    abstract fun parseResult(resultCode: Int, intent: Intent?): O
}
