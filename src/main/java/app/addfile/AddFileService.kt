package app.addfile

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle

/**
 * Shows the add-file panel over a caller's activity; the files picked, at most [limit] of them
 * when it is above 0, go back to that activity as its result.
 */
interface AddFileService {
    fun showAddFilePanel(
        title: String,
        fragmentManager: FragmentManager,
        lifecycle: Lifecycle,
        activity: AppCompatActivity,
        limit: Int
    )
}
