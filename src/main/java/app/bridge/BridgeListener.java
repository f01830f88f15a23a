/*
 * Empty marker interface: bridge listeners take FragmentNavigator's contract unchanged.
 */
package app.bridge;

import app.lifecycle.FragmentNavigator;

public interface BridgeListener extends FragmentNavigator{
}
