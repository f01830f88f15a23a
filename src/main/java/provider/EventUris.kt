package provider

import android.net.Uri
import app.track.provider.TrackProviderUris

/** The tracking provider as the event store's remote calls address it. */
object EventUris {
    @JvmStatic
    fun providerUri(): Uri = TrackProviderUris.getUri()
}
