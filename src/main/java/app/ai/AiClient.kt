/*
 * Subclass of c_2 whose only override reports the fixed client name AI_CLIENT.
 */
package app.ai

import android.content.Context
import android.os.Looper
import com.oplus.ocs.base.common.api.c_2

class AiClient(context: Context, looper: Looper) :
    c_2(context, looper) {
    override fun getClientName(): String {
        return "AI_CLIENT"
    }
}
