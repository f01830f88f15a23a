/*
 * A factory whose a override delegates to createClient, which builds an AiClient from the given
 * context and looper.
 */
package app.ai

import android.content.Context
import android.os.Looper
import com.oplus.ocs.base.common.api.a_2
import data.holder.ItemRecord

class AiClientFactory : a_2.a_3() {
    override fun a(
        context: Context,
        looper: Looper,
        clientSettings: ItemRecord,
        options: Any?
    ): a_2.e_2 {
        // options is not used, so createClient always receives null.
        return createClient(context, looper, clientSettings, null)
    }

    fun createClient(
        context: Context,
        looper: Looper,
        clientSettings: ItemRecord,
        options: a_2.c_2.a_3?
    ): a_2.e_2 {
        // Each call returns a new instance; nothing is cached between calls.
        return AiClient(context, looper)
    }
}
