/*
 * Callback contract with two events: a key path resolved at an index, and a property's value
 * callback changing.
 */
package animation;

import java.util.List;

import value.ValueCallback;

public interface AnimationListener {
    void onKeyPathResolved(KeyPath keyPath, int index, List keyPaths, KeyPath currentKeyPath);

    void onValueChanged(Object property, ValueCallback callback);
}
