package app.util

import track.preference.TrackPreferences

/**
 * The track types (2 and 4) that an event rule can ask for and that the app must switch on before
 * their events are kept; the switched-on list is saved.
 */
object TrackTypeManager {
    private const val KEY = "track_type_enable"
    private val trackTypes = listOf(2, 4)

    @JvmStatic
    fun getTrackTypeList(): List<Int> = trackTypes

    @JvmStatic
    fun getTrackTypeEnable(): List<Int> =
        TrackPreferences.getDefaultPreferences().getString(KEY, "").orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }

    @JvmStatic
    fun getIntersectTypeList(enable: List<Int>): List<Int> = trackTypes.intersect(enable.toSet()).toList()
}
