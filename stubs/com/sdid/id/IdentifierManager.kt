/*
 * Stand-in for the vendor's advertising-id reader (com.sdid.id; no registry serves it). The phone's
 * identifier service is absent on this host, so there is no VAID and the answer is empty.
 */
package com.sdid.id

import android.content.Context

object IdentifierManager {
    @JvmStatic
    fun getVAID(context: Context): String = ""
}
