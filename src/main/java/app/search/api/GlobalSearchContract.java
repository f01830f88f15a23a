/*
 * Search contract that adds no members beyond those it inherits from FragmentNavigator.
 */
package app.search.api;

import app.lifecycle.FragmentNavigator;

public interface GlobalSearchContract extends FragmentNavigator {
}
