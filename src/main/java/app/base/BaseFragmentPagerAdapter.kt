package app.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pager adapter for the tab pages a fragment hosts: the pages are the fragment's child fragments,
 * and only the page in view is resumed.
 */
abstract class BaseFragmentPagerAdapter(fragment: Fragment) :
    FragmentPagerAdapter(fragment.childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
