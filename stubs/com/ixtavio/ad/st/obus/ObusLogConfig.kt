// Stand-in for the statistics SDK's log switch (EventReportDelegateImpl turns it on with the ad log).
package com.ixtavio.ad.st.obus

class ObusLogConfig private constructor() {
    @Volatile var isDebug = false
        private set

    fun setDebug(debug: Boolean) {
        isDebug = debug
    }

    companion object {
        @JvmStatic
        val instance = ObusLogConfig()
    }
}
