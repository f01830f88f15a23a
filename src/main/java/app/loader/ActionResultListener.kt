package app.loader

import android.content.Intent

/**
 * Receives the result of an activity that a screen started for a result through its host.
 */
interface ActionResultListener {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}

/**
 * The same listener under the name some hosts use.
 */
typealias ActionActivityResultListener = ActionResultListener
