/*
 * Binding an activity or root view here does nothing; the lifecycle argument is unused.
 */
package ads

import android.app.Activity
import android.view.View
import androidx.lifecycle.Lifecycle

class AdViewController(
    lifecycle: Lifecycle
) : AdBase() {
    fun bindActivity(activity: Activity){
    }

    fun bindRootView(rootView: View, position:Int){
    }
}
