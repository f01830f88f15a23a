// Stand-in for the widget library's card-style preference marker under the name the code calls.
package com.garberex.appcompat.preference;

public interface b_2 {
    /** Whether the preference is drawn as a card. */
    boolean d();
}
