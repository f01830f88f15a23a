package app.track.provider

import android.net.Uri
import client.api.AppConfig2

/** The address of the main process's tracking provider, through which other processes reach its stores. */
object TrackProviderUris {
    @JvmStatic
    fun getUri(): Uri = Uri.parse("content://${AppConfig2.getContext().packageName}.Track.AppTrackProvider")
}
