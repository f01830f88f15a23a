package ai.labeling

import android.content.Context

/** Entry to AI labelling; init keeps the application context for the later look-ups. */
class AiLabelManager private constructor() {

    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    companion object {
        private val instance = AiLabelManager()

        @JvmStatic
        fun getInstance(): AiLabelManager = instance
    }
}
