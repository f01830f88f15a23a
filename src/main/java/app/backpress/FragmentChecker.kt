package app.backpress

import androidx.fragment.app.Fragment

abstract class FragmentChecker(protected val fragment: Fragment) :
    BackChecker {

    /**
     * True unless the fragment is resumed and isFragmentRoot reports it at its root.
     */
    override fun check(): Boolean {
        when (fragment.isResumed) {
            true -> {
                val result = !isFragmentRoot(fragment)
                return result
            }
            false -> {}
        }
        val result = true
        return result
    }

    protected abstract fun isFragmentRoot(fragment: Fragment): Boolean
}
