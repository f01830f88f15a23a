package provider

import android.net.Uri
import app.track.provider.TrackProviderUris

/** The tracking provider as the balance store's remote calls address it. */
object BalanceUris {
    @JvmStatic
    fun uri(): Uri = TrackProviderUris.getUri()
}
