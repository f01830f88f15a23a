package feedback

import android.app.Activity

/**
 * Opens the help and feedback page. The feedback part binds its launcher to it in Koin; settings
 * and the search page's delete flow look it up.
 */
interface FeedbackEntryPoint {
    fun openFeedback(activity: Activity)
}
