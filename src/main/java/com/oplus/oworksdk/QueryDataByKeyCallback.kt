/*
 * Binder callback for key queries whose result and data handlers do nothing with what they
 * receive.
 */
package com.oplus.oworksdk

import com.oplus.owork.api.IQueryDataCallback

class QueryDataByKeyCallback : IQueryDataCallback.Stub() {
    override fun onResult(code: Int, message: String?) {

    }

    override fun onData(key: String?, value: String?) {
        
    }
}
