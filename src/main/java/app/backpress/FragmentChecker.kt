package app.backpress

import androidx.fragment.app.Fragment

abstract class FragmentChecker(protected val fragment: Fragment) :
    BackChecker {

    /**
     * True unless the fragment is resumed and isFragmentRoot reports it away from its root (it
     * then takes the back gesture itself, as a path checker does below the root).
     */
    override fun check(): Boolean {
        when (fragment.isResumed) {
            true -> {
                return isFragmentRoot(fragment)
            }
            false -> {}
        }
        return true
    }

    protected abstract fun isFragmentRoot(fragment: Fragment): Boolean
}
