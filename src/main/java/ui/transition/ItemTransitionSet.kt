/*
 * Combines a general fade, ItemScaleTransition and one ItemFadeTransition per mode into one set
 * that starts them together, and leaves the remote device item out of every member.
 */
package ui.transition

import android.view.animation.PathInterpolator
import androidx.transition.TransitionSet
import androidx.transition.Visibility
import androidx.transition.Fade as b_2
import res.R

class ItemTransitionSet(noStartDelay: Boolean) : TransitionSet() {

    init {
        setOrdering(ORDERING_TOGETHER)
        // The general fade uses the enter curve and waits 133 ms unless noStartDelay is true.
        val fadeIn = b_2()
            .setInterpolator(enterInterpolator)
            .setStartDelay(if (noStartDelay) 0L else 25L * 5 + 8L)
        // The two storage description views are excluded only from scaling, so they still fade.
        addTransition(fadeIn)
            .addTransition(
                ItemScaleTransition()
                    .setInterpolator(
                        exitInterpolator
                    )
                    .excludeTarget(R.id.otg_external_storage_space_desc, true)
                    .excludeTarget(R.id.sd_card_storage_space_desc, true)
            )
            .addTransition(ItemFadeTransition(Visibility.MODE_IN).setInterpolator(exitInterpolator))
            .addTransition(ItemFadeTransition(Visibility.MODE_OUT).setInterpolator(exitInterpolator))
        excludeTarget(R.id.main_remote_device_item, true)
    }

    companion object {
        private val enterInterpolator = PathInterpolator(
            0.3f, 0.0f, 0.1f, 1.0f
        )

        private val exitInterpolator = PathInterpolator(
            0.0f, 0.0f, 0.1f, 1.0f
        )
    }
}
