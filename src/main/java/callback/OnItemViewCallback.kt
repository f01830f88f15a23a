package callback

import android.view.View

/** Hands a list row's view and its entry to the list's owner, which binds its click and touch handling. */
typealias OnItemViewCallback<T> = (View?, T) -> Unit
