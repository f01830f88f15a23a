/*
 * Picks the IntentActionHandler that parses intents from a given package and holds one lazily
 * created shared factory. Five known package names get their own handler; any other string falls
 * back to IntentDataProcessor.
 */
package app.intent

class IntentProcessorFactory : ActionFactory {

    override fun createHandler(packageString: String): IntentActionHandler {
        return when (packageString) {
            "com.tencent.mm" -> WechatIntentHelper()
            "com.tencent.wework" -> WeworkIntentHelper()
            "com.tencent.mobileqq" -> QQIntentProcess()
            "com.ss.android.lark" -> FeishuIntentProcess()
            "com.alibaba.android.rimet" -> IntentKeyParser()
            else -> IntentDataProcessor()
        }
    }

    companion object {

        private var instance: IntentProcessorFactory? = null

        @Synchronized
        fun getInstance(): IntentProcessorFactory {
            return ensureInstance()!!
        }

        /**
         * Creates the factory on the first call and returns that same object on every later call.
         */
        fun ensureInstance(): IntentProcessorFactory? {
            if(instance == null){
                instance = IntentProcessorFactory()
            }
            return instance
        }
    }
}
