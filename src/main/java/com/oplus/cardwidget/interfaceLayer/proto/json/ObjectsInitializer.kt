/*
 * Supplies a new, empty JSONObject each time this function object is invoked.
 */
package com.oplus.cardwidget.interfaceLayer.proto.json

import org.json.JSONObject

// 延迟创建空的 JSONObject
private object ObjectsInitializer : () -> JSONObject {
    override fun invoke(): JSONObject {
        return JSONObject()
    }
}
