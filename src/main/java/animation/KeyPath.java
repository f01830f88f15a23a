package animation;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The path of names that leads to one element of an animation, e.g. "layer", "group", "fill". */
public class KeyPath {
    private final List<String> keys;

    public KeyPath(String... keys) {
        this.keys = Collections.unmodifiableList(Arrays.asList(keys));
    }

    public List<String> getKeys() {
        return keys;
    }

    @Override
    public String toString() {
        return "KeyPath" + keys;
    }
}
