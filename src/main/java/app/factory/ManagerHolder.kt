/*
 * Builds a new KeyMoveLoader bound to the application context on every create call, holding no
 * state of its own.
 */
package app.factory

import com.velvatra.common.MyApplication
import keymove.loader.KeyMoveLoader

/**
 * 类描述：提供 KeyMoveLoader 的创建入口。
 */
abstract class ManagerHolder {
    companion object {
        fun create(): KeyMoveLoader {
            return KeyMoveLoader(MyApplication.getAppContext())
        }
    }
}
